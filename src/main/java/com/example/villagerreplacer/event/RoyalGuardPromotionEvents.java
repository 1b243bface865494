/*
 * On the end phase of a server level tick, every 1200 game ticks, scans the level for adult guard
 * villagers and gives each one promotion roll at most once per 24,000 ticks. The game time of each
 * guard's last roll is stored in its persistent data under LAST_ROLL.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RoyalGuardPromotionEvents {
    private static final String LAST_ROLL = "dmz_royal_guard_last_roll";

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // With checks every 1200 ticks, a guard rolls on the first check that falls at least
        // 24,000 ticks after its previous roll.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46467_() % 1200L != 0L) return;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager guard) || guard.m_6162_() || VillagerCivilizationData.getJob(guard) != VillagerJob.GUARD) continue;
            // A guard with no stored roll reads 0 here, so its first roll comes once game time
            // reaches 24,000.
            long last = guard.getPersistentData().m_128454_(LAST_ROLL);
            if (level.m_46467_() - last < 24_000L) continue;
            // The timestamp is written before the roll, so a failed roll still waits a full day.
            guard.getPersistentData().m_128356_(LAST_ROLL, level.m_46467_());
            // Each adult guard gets one roll per day with a 1 in 10,000 chance of promotion.
            if (guard.m_217043_().m_188503_(10_000) == 0) VillagerRoyaltyData.promoteRoyalGuard(guard);
        }
    }

    private RoyalGuardPromotionEvents() {}
}
