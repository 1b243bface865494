package com.example.villagerreplacer.ai;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;

/**
 * Acts out the action an NPC reply names between asterisks, such as *waves*, *nods*, *laughs*,
 * *follows you* or *stays here*, the ones the chat prompt offers.
 */
public final class NpcDialogueActions {
    /**
     * Matches text between one pair of asterisks, at least one character long with no asterisk
     * inside, so "**" alone matches nothing.
     */
    private static final Pattern ACTION = Pattern.compile("\\*([^*]+)\\*");

    private NpcDialogueActions() {}

    /**
     * Only the first action counts; a reply without one (the built-in service cleans them out) is
     * read for the same words, as in "I will follow you"; unknown actions do nothing. "You" is the
     * nearest player within 64 blocks, the chat's hearing range.
     */
    public static void play(Villager villager, String reply) {
        if (villager == null || reply == null || !villager.m_6084_()) return;
        Matcher matcher = ACTION.matcher(reply);
        // Lower-cased with the root locale so matching does not shift with the default locale.
        // Without an asterisk action the whole reply is searched.
        String action = (matcher.find() ? matcher.group(1) : reply).toLowerCase(Locale.ROOT);
        ServerPlayer player = villager.m_9236_().m_45930_(villager, 64.0) instanceof ServerPlayer p ? p : null;
        // The checks run in this order, so text naming both follow and stay counts as follow.
        // contains() also matches inside longer words.
        if (action.contains("follow")) {
            // Follow needs a player to own it; with none in range nothing changes.
            if (player == null) return;
            // The same keys the talk menu's follow command writes.
            villager.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
            villager.getPersistentData().m_128379_("dmz_following", true);
            villager.m_21573_().m_26573_();
        } else if (action.contains("stay")) {
            // Stay clears the follow keys even when no player is near.
            villager.getPersistentData().m_128379_("dmz_following", false);
            villager.getPersistentData().m_128473_("dmz_follow_owner");
            villager.m_21573_().m_26573_();
        } else if (action.contains("wave")) {
            villager.m_6674_(InteractionHand.MAIN_HAND);
        } else if (action.contains("nod")) {
            if (player != null) villager.m_21563_().m_24960_(player, 30.0f, 30.0f);
        } else if (action.contains("laugh") || action.contains("chuckle")) {
            villager.m_9236_().m_5594_(null, villager.m_20183_(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 1.2F);
        }
    }
}
