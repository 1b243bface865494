/*
 * Tracks a villager's pregnancy in its persistent data as a flag, a countdown of remaining ticks,
 * a cooldown after birth, and optional UUIDs for the villager father and the player parent.
 * canStart gates start and startWithPlayer. tickPregnancy counts down and reports term but leaves
 * the flag set, so finish or cancel must end the pregnancy. finish also starts the cooldown that
 * tickCooldown counts down.
 */
package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerPregnancyData {
    public static final String PREGNANT = "dmz_pregnant";
    public static final String REMAINING_TICKS = "dmz_pregnancy_remaining";
    public static final String COOLDOWN = "dmz_pregnancy_cooldown";
    public static final String FATHER = "dmz_pregnancy_father";
    public static final String PLAYER_PARENT = "dmz_pregnancy_player_parent";

    /**
     * Each duration drops by one per call to tickPregnancy or tickCooldown respectively.
     */
    private static final int GESTATION_TICKS = 6000;
    private static final int COOLDOWN_TICKS = 2400;

    private VillagerPregnancyData() {}

    public static boolean isPregnant(Villager villager) {
        return villager != null && villager.getPersistentData().m_128471_(PREGNANT);
    }

    public static int remaining(Villager villager) {
        // Negative stored values are clamped to 0 here and in cooldown.
        return Math.max(0, villager.getPersistentData().m_128451_(REMAINING_TICKS));
    }

    public static int cooldown(Villager villager) {
        return Math.max(0, villager.getPersistentData().m_128451_(COOLDOWN));
    }

    public static boolean canStart(Villager villager) {
        // Babies, already-pregnant villagers and any with cooldown left are refused; start itself
        // does not check this.
        return villager != null && !villager.m_6162_() && !isPregnant(villager) && cooldown(villager) <= 0;
    }

    public static void start(Villager villager) { start(villager, null); }

    public static void start(Villager villager, Villager father) {
        villager.getPersistentData().m_128379_(PREGNANT, true);
        villager.getPersistentData().m_128405_(REMAINING_TICKS, GESTATION_TICKS);
        if (father != null) villager.getPersistentData().m_128362_(FATHER, father.m_20148_());
        else villager.getPersistentData().m_128473_(FATHER);
        // start always drops the player parent, which is why startWithPlayer writes it afterwards;
        // reversing those two steps would lose it.
        villager.getPersistentData().m_128473_(PLAYER_PARENT);
    }
    public static void startWithPlayer(Villager villager, ServerPlayer player) {
        start(villager);
        villager.getPersistentData().m_128362_(PLAYER_PARENT, player.m_20148_());
    }
    public static java.util.UUID playerParent(Villager villager) { return villager != null && villager.getPersistentData().m_128403_(PLAYER_PARENT) ? villager.getPersistentData().m_128342_(PLAYER_PARENT) : null; }

    public static java.util.UUID father(Villager villager) {
        return villager != null && villager.getPersistentData().m_128403_(FATHER)
                ? villager.getPersistentData().m_128342_(FATHER)
                : null;
    }

    public static void cancel(Villager villager) {
        villager.getPersistentData().m_128379_(PREGNANT, false);
        // Unlike finish, no cooldown is set, so a cancelled villager passes canStart again at
        // once.
        villager.getPersistentData().m_128405_(REMAINING_TICKS, 0);
        villager.getPersistentData().m_128473_(FATHER);
        villager.getPersistentData().m_128473_(PLAYER_PARENT);
    }

    public static void finish(Villager villager) {
        villager.getPersistentData().m_128379_(PREGNANT, false);
        villager.getPersistentData().m_128405_(REMAINING_TICKS, 0);
        villager.getPersistentData().m_128405_(COOLDOWN, COOLDOWN_TICKS);
        villager.getPersistentData().m_128473_(FATHER);
        villager.getPersistentData().m_128473_(PLAYER_PARENT);
    }

    public static void tickCooldown(Villager villager) {
        int current = cooldown(villager);
        // Stops at 0; e.g. a full 2400 cooldown reaches 0 after 2400 calls.
        if (current > 0) villager.getPersistentData().m_128405_(COOLDOWN, current - 1);
    }

    /** Returns true when the pregnancy reaches term. */
    public static boolean tickPregnancy(Villager villager) {
        if (!isPregnant(villager)) return false;
        // For example, remaining 1 gives next 0, stores 0 and returns true. A pregnant villager
        // already at 0 gives -1, stores 0 and also returns true, so term is reported on every
        // later call until the flag is cleared.
        int next = remaining(villager) - 1;
        villager.getPersistentData().m_128405_(REMAINING_TICKS, Math.max(0, next));
        return next <= 0;
    }
}
