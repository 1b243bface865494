package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import net.minecraft.world.entity.npc.Villager;

/** Keeps a villager's job and home current; village roles are reassigned every 200 ticks. */
public final class VillagerCivilizationAI {
    private VillagerCivilizationAI() {}

    public static void tick(Villager villager) {
        // Villagers for which m_6162_ is true are skipped and get no job or home.
        if (villager == null || villager.m_6162_()) return;
        boolean initialized = villager.getPersistentData().m_128471_(VillagerCivilizationData.JOB_INITIALIZED);
        // The first call sets job and home at once; after that the job is re-derived every 200
        // ticks, staggered by entity id, so leader, judge and guard changes reach it.
        if (initialized && villager.f_19797_ % 200 != Math.floorMod(villager.m_19879_(), 200)) return;
        // KING and ROYAL_GUARD are handed out by the royalty code and cannot be derived from
        // tags or profession, so a villager holding one keeps it.
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        if (initialized && (job == VillagerJob.KING || job == VillagerJob.ROYAL_GUARD)) return;
        // Reached by uninitialized villagers, and by initialized ones only on their staggered tick
        // when they hold no royal job.
        VillagerCivilizationData.initialize(villager);
    }
}
