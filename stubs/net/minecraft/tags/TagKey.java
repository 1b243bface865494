// Stand-in for Minecraft's tag key; the host keeps each tag's members here, filled by whoever registers them.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> KEYS = new ConcurrentHashMap<>();
    private final ResourceLocation location;
    private final Set<Object> members = ConcurrentHashMap.newKeySet();

    private TagKey(ResourceLocation location) {
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) KEYS.computeIfAbsent(registry.m_135782_() + "#" + location, k -> new TagKey<>(location));
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return m_203882_(registry, location);
    }

    public ResourceLocation f_203868_() { return location; }
    public ResourceLocation location() { return location; }

    @SafeVarargs
    public final TagKey<T> add(T... values) {
        // Set.of throws on a null or repeated argument.
        members.addAll(Set.of(values));
        return this;
    }

    public boolean contains(Object value) { return members.contains(value); }

    /**
     * Leaves out the registry, unlike vanilla, which prints it before the location.
     */
    @Override public String toString() { return "TagKey[" + location + "]"; }
}
