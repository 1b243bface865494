/*
 * Holds per-world settings for the sun, moon, rings and extra suns as SavedData. get looks the
 * data up under one fixed name and passes load and the no-argument constructor. load rebuilds the
 * data from a tag, and m_7176_ writes each field back under the same keys. restore puts every
 * field back to its starting value.
 */
package com.example.villagerreplacer.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class CelestialBodyData extends SavedData {
    public float sunSize = 1;
    public float moonSize = 1;
    public int sunVariant;
    public int moonVariant;
    public int ringVariant;
    public int ringAmount;
    public int extraSuns;

    public static CelestialBodyData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CelestialBodyData::load, CelestialBodyData::new, "villager_replacer_celestial_bodies");
    }

    public static CelestialBodyData load(CompoundTag tag) {
        CelestialBodyData data = new CelestialBodyData();
        // Sizes are floored at 0.1 when present, so a stored 0.02 loads as 0.1. When the m_128441_
        // check fails, the size stays at 1, the same as the field default.
        data.sunSize = tag.m_128441_("sunSize") ? Math.max(0.1F, tag.m_128457_("sunSize")) : 1;
        data.moonSize = tag.m_128441_("moonSize") ? Math.max(0.1F, tag.m_128457_("moonSize")) : 1;
        data.sunVariant = tag.m_128451_("sunVariant");
        data.moonVariant = tag.m_128451_("moonVariant");
        data.ringVariant = tag.m_128451_("ringVariant");
        data.ringAmount = tag.m_128451_("ringAmount");
        // extraSuns is clamped to 0..5, so a stored 9 loads as 5 and a stored -2 loads as 0. The
        // variant and ring fields are taken as stored.
        data.extraSuns = Math.max(0, Math.min(5, tag.m_128451_("extraSuns")));
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128350_("sunSize", sunSize); tag.m_128350_("moonSize", moonSize); tag.m_128405_("sunVariant", sunVariant); tag.m_128405_("moonVariant", moonVariant);
        tag.m_128405_("ringVariant", ringVariant); tag.m_128405_("ringAmount", ringAmount); tag.m_128405_("extraSuns", extraSuns); return tag;
    }

    public void restore() {
        // Uses the same values as the field initialisers, then calls m_77762_ after the change, as
        // the other mutating methods in this data do.
        sunSize = moonSize = 1; sunVariant = moonVariant = ringVariant = ringAmount = extraSuns = 0; m_77762_();
    }
}
