/*
 * Keeps ki attacks fired by villagers inside their home village from harming that village. A
 * shooter's projectile is tagged with a persistent flag and has block destruction turned off, and
 * the tag is checked again when a ki projectile joins a level. Damage from a tagged direct source
 * is cancelled unless the target is a player or a thug villager. Explosions lose blocks near any
 * nearby villager's home. Tagged explosions also lose all blocks unless griefing is allowed, and
 * keep only allowed entities.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageKiProtectionEvents {
    private VillageKiProtectionEvents() {}
    /**
     * Persistent-data key shared by the tagging method and every handler below; only its presence
     * as true matters.
     */
    public static final String SAFE_VILLAGE_KI = "dmz_safe_village_ki";
    /**
     * Horizontal radius in blocks, compared squared: 256² = 65536.
     */
    private static final int VILLAGE_PROTECTION_RADIUS = 256;
    /**
     * Height is ignored and longs prevent overflow. Example: home at x 0, z 0 and villager at x
     * 200, z 150 gives 40000 + 22500 = 62500 ≤ 65536, so inside; at z 180 it gives 72400, so
     * outside.
     */
    public static boolean isInsideHomeVillage(Villager villager) { if (villager == null || !VillagerCivilizationData.hasHome(villager)) return false; BlockPos home = VillagerCivilizationData.getHome(villager), here = villager.m_20183_(); long dx = (long) here.m_123341_() - home.m_123341_(), dz = (long) here.m_123343_() - home.m_123343_(); return dx * dx + dz * dz <= (long) VILLAGE_PROTECTION_RADIUS * VILLAGE_PROTECTION_RADIUS; }
    /**
     * Any other entity, including non-villager mobs and villagers of other combat types, is
     * protected from tagged ki.
     */
    public static boolean isAllowedVillageKiTarget(Entity entity) { return entity instanceof Player || entity instanceof Villager v && VillagerCombatData.getType(v) == VillagerCombatType.THUG; }
    /**
     * Same squared horizontal test against every collected home; a null position or empty list
     * gives false.
     */
    private static boolean isInsideVillageProtection(BlockPos pos, List<BlockPos> homes) { if (pos == null) return false; for (BlockPos home : homes) { long dx = (long) pos.m_123341_() - home.m_123341_(), dz = (long) pos.m_123343_() - home.m_123343_(); if (dx * dx + dz * dz <= (long) VILLAGE_PROTECTION_RADIUS * VILLAGE_PROTECTION_RADIUS) return true; } return false; }
    /**
     * The tag is written on any entity type, but block destruction is switched off only for ki
     * projectiles.
     */
    public static void markIfVillageProtected(Villager shooter, Entity projectile) { if (projectile != null && isInsideHomeVillage(shooter)) { projectile.getPersistentData().m_128379_(SAFE_VILLAGE_KI, true); if (projectile instanceof AbstractKiProjectile ki) ki.setBlockDestructionEnabled(false); } }
    @SubscribeEvent public static void disableDirectKiDestruction(EntityJoinLevelEvent event) { if (!event.getLevel().m_5776_() && event.getEntity() instanceof AbstractKiProjectile ki) { if (ki.getPersistentData().m_128471_(SAFE_VILLAGE_KI)) ki.setBlockDestructionEnabled(false); } }
    /**
     * Uses the direct entity, the projectile itself, so melee hits from the shooter are never
     * cancelled here.
     */
    private static boolean isProtectedKiSource(DamageSource source) { Entity direct = source.m_7640_(); return direct != null && direct.getPersistentData().m_128471_(SAFE_VILLAGE_KI); }
    @SubscribeEvent public static void preventFriendlyKiDamage(LivingAttackEvent event) { if (isProtectedKiSource(event.getSource()) && !isAllowedVillageKiTarget(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void protectVillageFromKiExplosion(ExplosionEvent.Detonate event) {
        Explosion explosion = event.getExplosion();
        List<BlockPos> homes = new ArrayList<>();
        // Skips the villager scan when the explosion would break no blocks.
        if (!event.getAffectedBlocks().isEmpty()) {
            BlockPos center = BlockPos.m_274446_(explosion.getPosition());
            // Homes come from villagers within 384 blocks on each axis of the explosion's block,
            // stored once each.
            for (Villager villager : event.getLevel().m_45976_(Villager.class, new AABB(center).m_82377_(384.0, 384.0, 384.0))) if (VillagerCivilizationData.hasHome(villager)) { BlockPos home = VillagerCivilizationData.getHome(villager); if (!homes.contains(home)) homes.add(home.m_7949_()); }
        }
        // Applies to every explosion, tagged or not.
        if (!homes.isEmpty()) event.getAffectedBlocks().removeIf(pos -> isInsideVillageProtection(pos, homes));
        Entity direct = explosion.m_253049_();
        // For a tagged source, all remaining blocks are dropped unless the config allows griefing,
        // and entities are always filtered to players and thug villagers.
        if (direct != null && direct.getPersistentData().m_128471_(SAFE_VILLAGE_KI)) { if (!NpcGameplayConfig.get().allowNpcGriefing) event.getAffectedBlocks().clear(); event.getAffectedEntities().removeIf(entity -> !isAllowedVillageKiTarget(entity)); }
    }
}
