// Stand-in for NoeaBosses' deep-space saved data: each planet's status, owner and progress, kept per level.
package com.butterjaffa.noeabosses;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DeepSpaceSavedData extends SavedData {
    private final Map<Long, CompoundTag> planets = new LinkedHashMap<>();

    public static DeepSpaceSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(tag -> new DeepSpaceSavedData(), DeepSpaceSavedData::new, "noeabosses_deep_space");
    }

    public void setPlanetStatus(long planetId, int status, String ownerName, String ownerUuid, double progress) {
        CompoundTag planet = new CompoundTag();
        planet.m_128405_("Status", status);
        planet.m_128359_("OwnerName", ownerName);
        planet.m_128359_("OwnerUuid", ownerUuid);
        planet.m_128347_("Progress", progress);
        planets.put(planetId, planet);
        m_77762_();
    }

    /** Each planet under its id. */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        planets.forEach((id, planet) -> tag.m_128365_(Long.toString(id), planet.m_6426_()));
        return tag;
    }
}
