package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

/** The squad flag as the villager sync carries it, readable on either side. */
public final class VillagerSquadData {
    public static final String MEMBER = "dmz_squad_member";

    private VillagerSquadData() {}

    public static boolean isMember(Villager villager) {
        // A null villager is never a member. The flag is written by joinSquad and leaveSquad.
        return villager != null && villager.getPersistentData().m_128471_(MEMBER);
    }
}
