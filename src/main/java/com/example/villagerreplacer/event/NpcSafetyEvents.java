/*
 * Cancels fall damage for a villager that has the flying flag or a flight stat above zero. Unless
 * the gameplay config allows NPC ki destruction, explosions whose indirect source is a villager
 * get an emptied block list, so they destroy no blocks while other effects of the explosion still
 * happen.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerStatsData;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcSafetyEvents {
    private NpcSafetyEvents() {
    }

    @SubscribeEvent
    public static void noFallDamageWhileFlying(LivingHurtEvent event) {
        if (event.getEntity() instanceof Villager villager
                && event.getSource().is(DamageTypes.FALL)
                && (villager.getPersistentData().getBoolean("dmz_flying")
                || VillagerStatsData.get(villager).flight() > 0)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void protectTerrainFromNpcExplosions(ExplosionEvent.Detonate event) {
        if (NpcGameplayConfig.get().allowNpcKiDestruction) {
            return;
        }
        Explosion explosion = event.getExplosion();
        Entity source = explosion.getIndirectSourceEntity();
        if (source instanceof Villager) {
            // Emptying the list spares every block, not just some.
            event.getAffectedBlocks().clear();
        }
    }
}
