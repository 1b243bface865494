// Stand-in for Forge's registry: ids to objects and back, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * This is a concrete class here, whereas Forge's IForgeRegistry is an interface, and
 * removeNamespace has no Forge counterpart.
 */
public class IForgeRegistry<T> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public IForgeRegistry(String name) {
        this.name = new ResourceLocation(name);
    }

    public ResourceLocation getRegistryName() { return name; }

    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public synchronized ResourceLocation getKey(T value) { return byValue.get(value); }
    public synchronized T getValue(ResourceLocation id) { return byId.get(id); }
    public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public synchronized Collection<T> getValues() { return java.util.List.copyOf(byId.values()); }
    public synchronized Set<ResourceLocation> getKeys() { return Set.copyOf(byId.keySet()); }

    /** Removes what a mod registered, so that each boot of the host starts from the game's own entries. */
    public synchronized void removeNamespace(String namespace) {
        byId.keySet().removeIf(id -> {
            if (!id.m_135827_().equals(namespace)) return false;
            byValue.values().remove(id);
            return true;
        });
    }
}
