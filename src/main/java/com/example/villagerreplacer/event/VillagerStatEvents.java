package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies gameplay effects from villager stats and skills:
 *
 * <ul><li><b>Vitality</b> — flat max-health bonus (2 HP per point) applied as a
 *     permanent attribute modifier with a fixed UUID, so it never double-applies.</li>
 *     <li><b>Resistance</b> — diminishing-returns damage reduction on hits taken:
 *     {@code r / (25 + r)}, capped at 90%.</li>
 * <li><b>Skill: ki_protection</b> — extra 15% damage reduction, applied on top of
 *     the resistance reduction.</li>
 * </ul>
 * Baby villagers are skipped.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerStatEvents {

    /**
     * Stable UUID for the Vitality health modifier; the marker tag is set in the
     * entity's persistent data once the modifier has been applied.
     */
    private static final UUID VITALITY_HEALTH_UUID = UUID.fromString("8a6e5c1d-5b4b-4f9a-9f7a-2d4f9f4b1c71");
    /**
     * Marker written after each health update; nothing in this class reads it, so the UUID check
     * alone prevents stacking.
     */
    private static final String HEALTH_APPLIED = "dmz_stat_health_applied";

    /**
     * Fixed UUID for the movement-speed modifier. Using one stable UUID
     * lets us detect an existing modifier and re-apply cleanly whenever the amount changes.
     */
    private static final UUID SPEED_UUID = UUID.fromString("3d8b0d52-2d6d-4c6e-9b5d-8e1c3b6f9a11");

    private VillagerStatEvents() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Babies are skipped here and in the tick and refresh paths, so no stat effect reaches
        // them.
        if (!(event.getEntity() instanceof Villager v) || v.m_6162_()) return;
        VillagerStatsData.Values stats = VillagerStatsData.get(v);
        if (stats.resistance() <= 0 && !VillagerTrainingData.hasSkill(v, "ki_protection")) return;
        double resistance = stats.resistance();
        // Worked example: resistance 25 gives 25/50 = 50% reduction, 75 gives 75%; the cap only
        // matters above 225.
        double reduction = resistance / (25.0 + resistance);         // diminishing returns
        reduction = Math.min(0.90, Math.max(0.0, reduction));
        double protection = VillagerTrainingData.hasSkill(v, "ki_protection") ? 0.15 : 0.0;
        // Both factors multiply: 10 damage with resistance 25 and ki_protection becomes 10 * 0.5 *
        // 0.85 = 4.25.
        event.setAmount((float) (event.getAmount() * (1.0 - reduction) * (1.0 - protection)));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager v) || v.m_6162_()) return;
        // Attribute changes are made on the server only; the client receives them through
        // attribute sync.
        if (v.m_9236_().m_5776_()) return;
        // Light work, not every tick.
        if ((v.f_19797_ & 19) != 0) return;
        applyVitalityHealth(v);
    }

    /** Re-apply after a stat or age change so the modifier never lingers stale. */
    public static void refresh(Villager v) {
        if (v == null || v.m_6162_()) return;
        applyVitalityHealth(v);
    }

    /**
     * Also clears any speed modifier under SPEED_UUID; both attributes must exist or nothing
     * changes.
     */
    private static void applyVitalityHealth(Villager v) {
        VillagerStatsData.Values stats = VillagerStatsData.get(v);
        AttributeInstance maxHealth = v.m_21051_(Attributes.f_22276_);
        AttributeInstance speed = v.m_21051_(Attributes.f_22279_);
        if (maxHealth == null || speed == null) return;

        // --- Movement speed (MULTIPLY_TOTAL). The bonus is currently fixed at zero,
        // so any existing speed modifier is removed and none is added.
        // Re-create the modifier whenever the amount changes.
        final double targetSpeed = 0.0;

        AttributeModifier existingSpeed = speed.m_22111_(SPEED_UUID);
        if (existingSpeed == null || Math.abs(existingSpeed.m_22218_() - targetSpeed) >= 1e-3) {
            if (existingSpeed != null) speed.m_22120_(SPEED_UUID);
            if (targetSpeed > 0.0) {
                speed.m_22125_(new AttributeModifier(
                        SPEED_UUID, "DMZ NPC Speed", targetSpeed,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
                        }
        }

        // --- VITALITY → permanent max-health modifier (2 HP/level).
        double target = stats.vitality() * 2.0;
        AttributeModifier existing = maxHealth.m_22111_(VITALITY_HEALTH_UUID);
        // Early return when the amount already matches within 1e-3, so the health clamp and marker
        // below run only on change.
        if (existing != null && Math.abs(existing.m_22218_() - target) < 1e-3) return;
        // Remove before adding; adding a second modifier with the same UUID is rejected by the
        // attribute instance.
        if (existing != null) maxHealth.m_22120_(VITALITY_HEALTH_UUID);
        if (target > 0.0) {
            maxHealth.m_22125_(new AttributeModifier(
                    VITALITY_HEALTH_UUID, "DMZ NPC Vitality", target, AttributeModifier.Operation.ADDITION));
        }
        // Clamp current health to new max.
        double maxH = maxHealth.m_22135_();
        // Needed when vitality drops: lowering max health alone can leave current health above it.
        if (v.m_21223_() > maxH) v.m_21153_((float) maxH);
        v.getPersistentData().m_128379_(HEALTH_APPLIED, true);
    }
}
