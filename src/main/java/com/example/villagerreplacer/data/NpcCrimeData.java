package com.example.villagerreplacer.data;

import com.dragonminez.common.stats.StatsCapability;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class NpcCrimeData {
    public static final String KEY = "dmz_recorded_crimes";
    /** How many of the latest recorded crimes came after the last sentence. */
    public static final String UNSENTENCED = "dmz_unsentenced_crimes";

    public static void add(ServerPlayer player, String crime) {
        // Only the latest 8 crimes are kept
        ListTag list = player.getPersistentData().m_128437_(KEY, Tag.TAG_STRING);
        list.add(StringTag.m_129297_(crime));
        while (list.size() > 8) list.remove(0);
        player.getPersistentData().m_128365_(KEY, list);
        player.getPersistentData().m_128405_(UNSENTENCED, Math.min(8, player.getPersistentData().m_128451_(UNSENTENCED) + 1));
        // Each recorded crime lowers alignment by 2, floored at -100, e.g. -99 becomes -100.
        player.getCapability(StatsCapability.INSTANCE).ifPresent(cap -> cap.getResources().setAlignment(Math.max(-100, cap.getResources().getAlignment() - 2)));
    }

    public static String summary(ServerPlayer player) {
        ListTag list = player.getPersistentData().m_128437_(KEY, Tag.TAG_STRING);
        int unsentenced = player.getPersistentData().m_128451_(UNSENTENCED);
        // With no crimes recorded since the last sentence a generic charge is returned, so callers
        // always get some text.
        if (unsentenced == 0) return "threatening the peace of this village";
        List<String> text = new ArrayList<>();
        for (int i = list.size() - unsentenced; i < list.size(); i++) text.add(list.m_128778_(i));
        return String.join(", ", text);
    }

    public static void clear(ServerPlayer player) { player.getPersistentData().m_128473_(KEY); player.getPersistentData().m_128473_(UNSENTENCED); }
    private NpcCrimeData() {}
}
