/*
 * Keeps a player's own group (name, type, a 50-entry rank list and up to five training skills) in
 * one compound under ROOT in the player's persistent data, plus separate dmz_group_* keys that
 * record which owner's group a player joined. Each mutator reads the compound through get, changes
 * it and writes it back under ROOT. ensure fills the default ranks lazily, the first time ranks
 * are read or renamed, and clean trims and length-caps names and skills.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public final class PlayerGroupData {
    public static final String ROOT = "dmz_player_group";

    private PlayerGroupData() {
    }

    public static CompoundTag get(Player player) {
        return player.getPersistentData().m_128469_(ROOT);
    }

    public static boolean exists(Player player) {
        // A group exists only once it has a non-blank name, so a compound holding just ranks or
        // training still counts as no group.
        return !get(player).m_128461_("name").isBlank();
    }

    public static String name(Player player) {
        return get(player).m_128461_("name");
    }

    public static String type(Player player) {
        String value = get(player).m_128461_("type");
        // A blank or missing type reads as ALLIANCE; create stores whatever type it is given.
        return value.isBlank() ? "ALLIANCE" : value;
    }

    public static void create(Player player, String name, String type) {
        CompoundTag group = get(player);
        group.m_128359_("name", clean(name, 32));
        group.m_128359_("type", type);
        ensure(group);
        player.getPersistentData().m_128365_(ROOT, group);
    }

    public static List<String> ranks(Player player) {
        CompoundTag group = get(player);
        ensure(group);
        ListTag tag = group.m_128437_("ranks", Tag.TAG_STRING);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < tag.size(); i++) out.add(tag.m_128778_(i));
        return out;
    }

    public static void renameRank(Player player, int index, String name) {
        CompoundTag group = get(player);
        ensure(group);
        ListTag tag = group.m_128437_("ranks", Tag.TAG_STRING);
        // Indexes outside 0..49, matching the 50 defaults from ensure, are ignored, but the
        // compound is still written back.
        if (index >= 0 && index < 50) tag.set(index, StringTag.m_129297_(clean(name, 28)));
        group.m_128365_("ranks", tag);
        player.getPersistentData().m_128365_(ROOT, group);
    }

    public static List<String> training(Player player) {
        ListTag tag = get(player).m_128437_("training", Tag.TAG_STRING);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < tag.size(); i++) out.add(tag.m_128778_(i));
        return out;
    }

    public static void setTraining(Player player, List<String> skills) {
        CompoundTag group = get(player);
        ListTag tag = new ListTag();
        // Blank entries are dropped before the cap, so ["", " Strike ", "a"] stores "Strike" and
        // "a". At most five survive, each trimmed and cut to 40 characters, and the old list is
        // replaced wholesale.
        skills.stream().filter(s -> !s.isBlank()).limit(5).forEach(s -> tag.add(StringTag.m_129297_(clean(s, 40))));
        group.m_128365_("training", tag);
        player.getPersistentData().m_128365_(ROOT, group);
    }

    public static boolean belongsToGroup(Player player) {
        // Membership uses the owner UUID key outside ROOT, so a player can hold their own group
        // and belong to another at the same time.
        return player.getPersistentData().m_128403_("dmz_group_owner");
    }

    public static UUID owner(Player player) {
        return belongsToGroup(player) ? player.getPersistentData().m_128342_("dmz_group_owner") : null;
    }

    public static void join(Player member, Player owner) {
        // Name and type are copied from the owner at join time, so later changes to the owner's
        // group do not reach the member. Rank 0 is the first default rank, Choreboy.
        member.getPersistentData().m_128362_("dmz_group_owner", owner.m_20148_());
        member.getPersistentData().m_128359_("dmz_group_name", name(owner));
        member.getPersistentData().m_128359_("dmz_group_type", type(owner));
        member.getPersistentData().m_128405_("dmz_group_rank", 0);
    }

    private static void ensure(CompoundTag tag) {
        // Existing ranks are kept as they are, even if renamed or shorter than 50.
        if (tag.m_128441_("ranks")) return;
        ListTag ranks = new ListTag();
        for (int i = 0; i < 50; i++) {
            // Indexes 0 to 4 get fixed titles and the rest are numbered from one, e.g. i = 5 gives
            // "Rank 6" and i = 49 gives "Rank 50".
            String name = i == 0 ? "Choreboy" : i == 1 ? "Soldier" : i == 2 ? "Trainer" : i == 3 ? "Squad Leader" : i == 4 ? "Elite Soldier" : "Rank " + (i + 1);
            ranks.add(StringTag.m_129297_(name));
        }
        tag.m_128365_("ranks", ranks);
    }

    private static String clean(String value, int max) {
        // Null becomes empty. For example, clean("  Red Army  ", 32) gives "Red Army", and a
        // 40-character name with max 32 keeps its first 32 characters.
        value = value == null ? "" : value.trim();
        return value.length() > max ? value.substring(0, max) : value;
    }
}
