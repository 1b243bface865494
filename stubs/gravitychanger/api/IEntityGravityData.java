// Stand-in for GravityChanger's per-entity gravity data: a base direction, applied when forced.
package gravitychanger.api;

import net.minecraft.core.Direction;

public interface IEntityGravityData {
    void setBaseGravityDirection(Direction direction);
    void forceApplyGravityChange();
    Direction getGravityDirection();
}
