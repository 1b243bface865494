// Stand-in for Forge's capability: a per-entity value made on first use by the providing mod's factory.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;

public final class Capability<T> {
    private final Function<Entity, T> factory;
    private final Map<Entity, T> values = new WeakHashMap<>();

    /** The factory returns null for entities that do not have this capability. */
    public Capability(Function<Entity, T> factory) {
        this.factory = factory;
    }

    public synchronized T of(Entity entity) {
        T value = values.get(entity);
        if (value == null && (value = factory.apply(entity)) != null) values.put(entity, value);
        return value;
    }
}
