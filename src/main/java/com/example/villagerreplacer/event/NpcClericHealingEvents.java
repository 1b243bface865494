/*
 * A cleric villager on the server side with a null m_5448_() periodically picks the nearest
 * wounded player or non-thug villager in reach. It either walks toward that patient or heals it,
 * and each heal sets a cooldown stored in the cleric's persistent data.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcClericHealingEvents {
    /**
     * This key holds the level time before which the cleric won't look for a patient.
     */
    private static final String NEXT_HEAL = "dmz_cleric_next_heal";

    private NpcClericHealingEvents() {}

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Checks are spread over ticks by entity id.
        if (!(event.getEntity() instanceof Villager cleric)
                || cleric.m_9236_().f_46443_
                || !(cleric.m_9236_() instanceof ServerLevel level)
                || cleric.m_5448_() != null
                || VillagerCivilizationData.getJob(cleric) != VillagerJob.CLERIC
                || (cleric.f_19797_ % 20) != Math.floorMod(cleric.m_19879_(), 20)
                || level.m_46467_() < cleric.getPersistentData().m_128454_(NEXT_HEAL)) return;
        // A patient must be alive and below 70% of m_21233_, so an entity with a value of 20
        // qualifies below 14. Thug villagers are excluded, and among those that qualify the one
        // closest by m_20280_ wins.
        LivingEntity patient = level.m_6443_(LivingEntity.class,
                cleric.m_20191_().m_82400_(12),
                    entity -> entity != cleric && entity.m_6084_()
                            && entity.m_21223_() < entity.m_21233_() * 0.70f
                            && (entity instanceof Player
                                || (entity instanceof Villager v
                                    && VillagerCombatData.getType(v) != VillagerCombatType.THUG)
                            )
                )
                .stream()
                .min(Comparator.comparingDouble(cleric::m_20280_))
                .orElse(null);
        if (patient == null) return;
        // Moving toward a patient sets no cooldown, so the cleric checks again on its next
        // staggered tick.
        if (cleric.m_20280_(patient) > 16D) cleric.m_21573_().m_5624_(patient, 0.9D);
        else {
            // The heal is 15% of m_21233_ but at least 2. A value of 20 gives 3, while a value of
            // 10 gives 1.5, which is raised to 2.
            patient.m_5634_(Math.max(2f, patient.m_21233_() * 0.15f));
            cleric.m_6674_(InteractionHand.MAIN_HAND);
            cleric.getPersistentData().m_128359_("dmz_current_task", "Healing " + patient.m_7755_().getString());
            cleric.getPersistentData().m_128356_(NEXT_HEAL, level.m_46467_() + 100);
        }
    }
}
