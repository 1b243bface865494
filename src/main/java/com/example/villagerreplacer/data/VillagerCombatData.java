package com.example.villagerreplacer.data;

import java.util.Random;
import java.util.UUID;

import net.minecraft.world.entity.npc.Villager;

/** A villager's combat type, stored by name under dmz_combat_type. */
public final class VillagerCombatData {
    public static final String TYPE = "dmz_combat_type";

    private VillagerCombatData() {}

    /** A missing or unknown stored name reads as NONE. */
    public static VillagerCombatType getType(Villager villager) {
        String name = villager.getPersistentData().m_128461_(TYPE);
        // Names are matched exactly, so a renamed constant reads back as NONE.
        for (VillagerCombatType type : VillagerCombatType.values()) if (type.name().equals(name)) return type;
        return VillagerCombatType.NONE;
    }

    public static void setType(Villager villager, VillagerCombatType type) {
        villager.getPersistentData().m_128359_(TYPE, (type == null ? VillagerCombatType.NONE : type).name());
    }

    /**
     * Rolls once from the villager's UUID: half are civilians, then warriors, guards, support
     * and a few thugs. Children stay civilians; a type already stored is kept.
     */
    public static void initializeRandomType(Villager villager) {
        // A stored type, including a child's NONE, is never re-rolled, so a child stays a civilian
        // after growing up.
        if (villager.getPersistentData().m_128441_(TYPE)) return;
        if (villager.m_6162_()) {
            setType(villager, VillagerCombatType.NONE);
            return;
        }
        UUID id = villager.m_20148_();
        int roll = new Random(id.getMostSignificantBits() ^ id.getLeastSignificantBits() ^ 0x5EEDC0DEL).nextInt(100);
        // roll is 0..99, giving NONE 50%, WARRIOR 20%, GUARD 15%, SUPPORT 10% and THUG 5%.
        VillagerCombatType type = roll < 50 ? VillagerCombatType.NONE
                : roll < 70 ? VillagerCombatType.WARRIOR
                : roll < 85 ? VillagerCombatType.GUARD
                : roll < 95 ? VillagerCombatType.SUPPORT
                : VillagerCombatType.THUG;
        setType(villager, type);
    }

    /** Moves to the next type in declaration order, wrapping from THUG back to NONE. */
    public static VillagerCombatType cycle(Villager villager) {
        VillagerCombatType[] types = VillagerCombatType.values();
        // The order is NONE, GUARD, WARRIOR, SUPPORT, THUG, then NONE again.
        VillagerCombatType next = types[(getType(villager).ordinal() + 1) % types.length];
        setType(villager, next);
        return next;
    }
}
