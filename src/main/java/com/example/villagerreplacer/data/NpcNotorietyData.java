/*
 * Keeps a player's notoriety as a star count, an expiry time and a next-hunt time, all stored in
 * the player's persistent data under the three keys. `get` clears the whole record once the stored
 * expiry is reached. `add` reads through `get`, raises the count and refreshes the expiry from
 * `NpcGameplayConfig`. `display` turns counts into tier labels for the notice `add` builds.
 */
package com.example.villagerreplacer.data;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class NpcNotorietyData {
    public static final String STARS = "dmz_notoriety_stars";
    public static final String NEXT_HUNT = "dmz_notoriety_next_hunt";
    public static final String EXPIRES = "dmz_notoriety_expires";

    public static int get(ServerPlayer player) {
        // Only a positive expiry is checked, so a record with no EXPIRES value never lapses here.
        if (player.getPersistentData().m_128454_(EXPIRES) > 0
            && player.m_284548_().m_46467_() >= player.getPersistentData().m_128454_(EXPIRES)) {
            clear(player);
            return 0;
        }
        return Math.max(0, player.getPersistentData().m_128451_(STARS));
    }

    public static void add(ServerPlayer player, int amount, String reason) {
        // Reading through `get` means an expired record counts as 0 before the new amount is
        // added.
        int old = get(player);
        // Amounts below 1 still add 1, and the total is capped at 50000. Example: 49990 plus 20
        // gives 50000.
        int now = Math.min(50_000, old + Math.max(1, amount));
        player.getPersistentData().m_128405_(STARS, now);
        // The expiry is pushed forward on every call, even when the count is already capped. The
        // duration is floored at 20 ticks.
        player.getPersistentData().m_128356_(EXPIRES, player.m_284548_().m_46467_()
            + Math.max(20, NpcGameplayConfig.get().notorietyDurationTicks));
        // Schedule the first hunt 24000 ticks out, only when a clean record first becomes notorious.
        if (old == 0) {
            player.getPersistentData().m_128356_(NEXT_HUNT, player.m_284548_().m_46467_() + 24_000L);
        }
        // The notice is skipped only when the count did not change, such as at the cap. It is
        // coloured dark red from 50 up and gold below.
        if (now != old) {
            player.m_213846_(Component.m_237113_("Notoriety " + display(now) + ": " + reason)
                .m_130940_(now >= 50 ? ChatFormatting.DARK_RED : ChatFormatting.GOLD));
        }
    }

    /**
     * Values below 10 show exactly. Above that, the threshold reached is shown, so 120 shows "50+"
     * and 6000 shows "Supreme Villain".
     */
    public static String display(int notoriety) {
        if (notoriety >= 50_000) return "Devil";
        if (notoriety >= 5_000) return "Supreme Villain";
        if (notoriety >= 500) return "500+";
        if (notoriety >= 50) return "50+";
        if (notoriety >= 10) return "10+";
        return Integer.toString(notoriety);
    }

    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(STARS);
        player.getPersistentData().m_128473_(EXPIRES);
        player.getPersistentData().m_128473_(NEXT_HUNT);
    }

    private NpcNotorietyData() {}
}
