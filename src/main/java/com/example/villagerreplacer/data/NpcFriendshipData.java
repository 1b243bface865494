/*
 * Stores on each villager a list of compound entries keyed by the other villager's UUID, and
 * derives status tiers from their points. add() finds or creates the entry, refreshes the stored
 * name and clamps the points. all() and bestFriends() read the same list. Friendship is one-sided:
 * add(a, b, n) changes only a's list.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * A villager's friends among other villagers: dmz_npc_friendships, a list of {Id, Name, Points}
 * that the villager sync carries, so the friend list can be read on the client too.
 */
public final class NpcFriendshipData {
    public static final String FRIENDSHIPS = "dmz_npc_friendships";
    private static final int MAX_POINTS = 100;
    private static final int CLOSE_FRIEND = 40;
    private static final int BEST_FRIEND = 80;

    public record Friend(UUID id, String name, int points) {
        /**
         * 80 or more gives Best Friend, 40 to 79 gives Close Friend, and anything lower gives
         * Acquaintance.
         */
        public String status() {
            return points >= BEST_FRIEND ? "Best Friend" : points >= CLOSE_FRIEND ? "Close Friend" : "Acquaintance";
        }
    }

    private NpcFriendshipData() {}

    /** Adds points to self's friendship with other (0..100), remembering other's current name. */
    public static void add(Villager self, Villager other, int points) {
        if (self == null || other == null || self == other) return;
        // Type 10 asks for a list of compound tags. The list is written back at the end, so a list
        // created for a first friend is stored.
        ListTag list = self.getPersistentData().m_128437_(FRIENDSHIPS, 10);
        CompoundTag entry = null;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag candidate = list.m_128728_(i);
            // If duplicates exist, the last matching entry is the one updated.
            if (candidate.m_128403_("Id") && candidate.m_128342_("Id").equals(other.m_20148_())) entry = candidate;
        }
        if (entry == null) {
            entry = new CompoundTag();
            entry.m_128362_("Id", other.m_20148_());
            list.add(entry);
        }
        entry.m_128359_("Name", other.m_7755_().getString());
        // Clamped to 0..100: 95 + 10 stores 100, and 5 - 20 stores 0, so negative points lower a
        // friendship.
        entry.m_128405_("Points", Math.max(0, Math.min(MAX_POINTS, entry.m_128451_("Points") + points)));
        self.getPersistentData().m_128365_(FRIENDSHIPS, list);
    }

    public static List<Friend> all(Villager villager) {
        List<Friend> friends = new ArrayList<>();
        ListTag list = villager.getPersistentData().m_128437_(FRIENDSHIPS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries without an Id are skipped.
            if (entry.m_128403_("Id")) friends.add(new Friend(entry.m_128342_("Id"), entry.m_128461_("Name"), entry.m_128451_("Points")));
        }
        return friends;
    }

    /** The best friends' names joined by commas, or "None". */
    public static String bestFriends(Villager villager) {
        String names = all(villager).stream().filter(f -> f.status().equals("Best Friend")).map(Friend::name)
                .collect(Collectors.joining(", "));
        return names.isEmpty() ? "None" : names;
    }
}
