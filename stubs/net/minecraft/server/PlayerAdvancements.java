// Stand-in for Minecraft's per-player advancement progress: the criteria awarded, per advancement.
package net.minecraft.server;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> awarded = new ConcurrentHashMap<>();

    /** Records the criterion; false when the advancement has no such criterion or it was already awarded. */
    public synchronized boolean m_135988_(Advancement advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        // Only records it; Minecraft also grants rewards once the advancement completes.
        return awarded.computeIfAbsent(advancement.m_138327_(), k -> new LinkedHashSet<>()).add(criterion);
    }


    public synchronized Set<String> awardedCriteria(Advancement advancement) {
        return Set.copyOf(awarded.getOrDefault(advancement.m_138327_(), Set.of()));
    }
}
