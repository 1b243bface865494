// Stand-in for GravityChanger's API: keeps each entity's gravity direction, down until changed.
package gravitychanger.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public final class GravityChangerAPI {
    private static final Map<Entity, IEntityGravityData> DATA = new WeakHashMap<>();

    private GravityChangerAPI() {
    }

    public static synchronized IEntityGravityData getGravityData(Entity entity) {
        return DATA.computeIfAbsent(entity, e -> new Data());
    }

    private static final class Data implements IEntityGravityData {
        private Direction base = Direction.DOWN;
        private Direction applied = Direction.DOWN;

        @Override public void setBaseGravityDirection(Direction direction) { base = direction; }
        @Override public void forceApplyGravityChange() { applied = base; }
        @Override public Direction getGravityDirection() { return applied; }
    }
}
