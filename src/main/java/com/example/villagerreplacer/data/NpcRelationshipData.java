/*
 * Keeps one compound per player UUID inside the villager's dmz_relationships compound. Every
 * reader goes through entry(). Every writer changes that entry and then calls store(), which puts
 * it back at both levels, so a player's first write also creates the parent compound.
 */
package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * Each player's standing with a villager under dmz_relationships: hearts from -1000 to 1000 and
 * a set status (Rival, Engaged, Married) that, once given, replaces the one the hearts give.
 */
public final class NpcRelationshipData {
    public static final String RELATIONSHIPS = "dmz_relationships";
    public static final int MIN_HEARTS = -1000;
    public static final int MAX_HEARTS = 1000;

    private NpcRelationshipData() {}

    public static int get(Villager villager, UUID player) {
        // A player never seen reads as 0 hearts, because a missing Hearts key reads as 0.
        return entry(villager, player).m_128451_("Hearts");
    }

    public static void add(Villager villager, UUID player, int delta) {
        CompoundTag entry = entry(villager, player);
        // Clamped: 950 + 100 stores 1000, and -990 - 50 stores -1000.
        entry.m_128405_("Hearts", Math.max(MIN_HEARTS, Math.min(MAX_HEARTS, entry.m_128451_("Hearts") + delta)));
        store(villager, player, entry);
    }

    public static String status(Villager villager, UUID player) {
        CompoundTag entry = entry(villager, player);
        String set = entry.m_128461_("Status");
        if (!set.isBlank()) return set;
        // Hearts tiers apply only when no status was set. For example, 250 gives Acquaintance,
        // exactly 0 gives Stranger and -500 gives Enemy.
        int hearts = entry.m_128451_("Hearts");
        if (hearts <= -500) return "Enemy";
        if (hearts < 0) return "Disliked";
        if (hearts < 100) return "Stranger";
        if (hearts < 300) return "Acquaintance";
        if (hearts < 600) return "Friend";
        return "Close Friend";
    }

    /** A blank status goes back to the one the hearts give. */
    public static void setStatus(Villager villager, UUID player, String status) {
        CompoundTag entry = entry(villager, player);
        entry.m_128359_("Status", status == null ? "" : status);
        store(villager, player, entry);
    }

    private static CompoundTag entry(Villager villager, UUID player) {
        return villager.getPersistentData().m_128469_(RELATIONSHIPS).m_128469_(player.toString());
    }

    private static void store(Villager villager, UUID player, CompoundTag entry) {
        // Written back at both levels, because m_128469_ can return a new compound that is not
        // attached to its parent when the key is absent.
        CompoundTag all = villager.getPersistentData().m_128469_(RELATIONSHIPS);
        all.m_128365_(player.toString(), entry);
        villager.getPersistentData().m_128365_(RELATIONSHIPS, all);
    }
}
