package com.example.villagerreplacer.data;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * A villager's own training points under dmz_training_points. Spending draws on the villager's
 * points first and then on the training player's DragonMineZ TP.
 */
public final class VillagerTPData {
    public static final String POINTS = "dmz_training_points";

    private VillagerTPData() {}

    public static int get(Villager villager) {
        // A negative stored value reads as 0.
        return Math.max(0, villager.getPersistentData().m_128451_(POINTS));
    }

    /** The villager's points plus the player's whole DragonMineZ TP; a null player adds none. */
    public static int getEffective(Villager villager, Player player) {
        return get(villager) + playerPoints(player);
    }

    /** Takes cost points, the villager's first; the player's DMZ stats are re-synced when touched. */
    public static void spend(Villager villager, Player player, int cost) {
        if (cost <= 0) return;
        int own = get(villager);
        // With own 3 and cost 5, the villager drops to 0 and the player loses the other 2.
        int fromVillager = Math.min(own, cost);
        villager.getPersistentData().m_128405_(POINTS, own - fromVillager);
        int rest = cost - fromVillager;
        // Without a player, only the villager's share is taken.
        if (rest <= 0 || player == null) return;
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> stats.getResources().removeTrainingPoints(rest));
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(serverPlayer), serverPlayer);
        }
    }

    private static int playerPoints(Player player) {
        if (player == null) return 0;
        // Fractional TP is floored, so 4.7 counts as 4.
        return player.getCapability(StatsCapability.INSTANCE).map(stats -> (int) Math.floor(stats.getResources().getTrainingPoints())).orElse(0);
    }
}
