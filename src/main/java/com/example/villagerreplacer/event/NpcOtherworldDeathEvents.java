/*
 * Gives each villager one escape from death: a lethal hit or death outside the otherworld
 * dimension is cancelled, and the villager is healed and moved to that dimension's spawn. A
 * villager already marked by that first death dies normally. Players are never moved; their death
 * only records where they died and whether they may be revived, and a respawn clone copies those
 * keys forward. All state lives in persistent entity data under the keys below.
 */
package com.example.villagerreplacer.event;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer",bus =Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcOtherworldDeathEvents {
    /**
     * Set on a villager's first redirected death; while set, later lethal damage and deaths
     * proceed.
     */
    public static final String OTHERWORLD_DEATH = "dmz_otherworld_death";
    /**
     * Set true on a first redirected death or a player death outside the otherworld, false on any
     * death after that or inside the otherworld.
     */
    public static final String REVIVE_ELIGIBLE = "dmz_otherworld_revive_eligible";
    public static final String RETURN_DIMENSION = "dmz_otherworld_return_dimension";
    public static final String RETURN_X = "dmz_otherworld_return_x";
    public static final String RETURN_Y = "dmz_otherworld_return_y";
    public static final String RETURN_Z = "dmz_otherworld_return_z";
    public static final String RETURN_Y_ROT = "dmz_otherworld_return_y_rot";
    public static final String RETURN_X_ROT = "dmz_otherworld_return_x_rot";
    /**
     * If the server has no level for this key, getLevel returns null and both handlers let the
     * villager die.
     */
    private static final ResourceKey<Level> OTHERWORLD =
            ResourceKey.create(Registries.DIMENSION, new ResourceLocation("dragonminez", "otherworld"));

    private NpcOtherworldDeathEvents() {
    }

    /**
     * Highest priority, so the check runs before normal-priority listeners change the amount or
     * the outcome.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interceptLethalNpcDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Villager villager) || !(villager.level() instanceof ServerLevel currentLevel)) {
            return;
        }
        // Only lethal hits go on: damage 5 against health 5 is taken, 4.9 is not.
        if (event.getAmount() < villager.getHealth()) {
            return;
        }
        if (villager.getPersistentData().getBoolean(OTHERWORLD_DEATH)) {
            villager.getPersistentData().putBoolean(REVIVE_ELIGIBLE, false);
            return;
        }

        ServerLevel otherworld = currentLevel.getServer().getLevel(OTHERWORLD);
        if (otherworld == null) {
            return;
        }

        // Cancelling the damage stops the death; sendNpcToOtherworld repeats the same steps for a
        // death event that still arrives.
        event.setCanceled(true);
        beginFirstDeath(villager, currentLevel, otherworld);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void sendNpcToOtherworld(LivingDeathEvent event) {
        // Player deaths are only recorded, never cancelled.
        if (event.getEntity() instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            if (level.dimension().equals(OTHERWORLD)) {
                player.getPersistentData().putBoolean(REVIVE_ELIGIBLE, false);
            } else {
                rememberReturn(player, level);
                player.getPersistentData().putBoolean(REVIVE_ELIGIBLE, true);
            }
            return;
        }
        if (!(event.getEntity() instanceof Villager villager) || !(villager.level() instanceof ServerLevel currentLevel)) {
            return;
        }

        if (villager.getPersistentData().getBoolean(OTHERWORLD_DEATH)) {
            villager.getPersistentData().putBoolean(REVIVE_ELIGIBLE, false);
            return;
        }

        ServerLevel otherworld = currentLevel.getServer().getLevel(OTHERWORLD);
        if (otherworld == null) {
            return;
        }

        event.setCanceled(true);
        beginFirstDeath(villager, currentLevel, otherworld);
    }

    /**
     * Health is restored before transfer because transfer returns early for an entity that is not
     * alive, which a dying villager at zero health is not. The return point is saved first so it
     * names the old dimension.
     */
    private static void beginFirstDeath(Villager villager, ServerLevel currentLevel, ServerLevel otherworld) {
        rememberReturn(villager, currentLevel);
        villager.getPersistentData().putBoolean(OTHERWORLD_DEATH, true);
        villager.getPersistentData().putBoolean(REVIVE_ELIGIBLE, true);
        villager.setHealth(villager.getMaxHealth());
        villager.clearFire();
        villager.setTarget(null);
        villager.stopRiding();
        transfer(villager, otherworld);
    }

    /**
     * The dimension is stored by its resource location string alongside position and rotation.
     */
    private static void rememberReturn(LivingEntity entity, ServerLevel level) {
        entity.getPersistentData().putString(RETURN_DIMENSION, level.dimension().location().toString());
        entity.getPersistentData().putDouble(RETURN_X, entity.getX());
        entity.getPersistentData().putDouble(RETURN_Y, entity.getY());
        entity.getPersistentData().putDouble(RETURN_Z, entity.getZ());
        entity.getPersistentData().putFloat(RETURN_Y_ROT, entity.getYRot());
        entity.getPersistentData().putFloat(RETURN_X_ROT, entity.getXRot());
    }

    @SubscribeEvent
    public static void retainPlayerOtherworldData(PlayerEvent.Clone event) {
        // Only respawns after death copy data; copy() gives the new player its own tags.
        if (!event.isWasDeath()) return;
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        for (String key : new String[]{RETURN_DIMENSION, RETURN_X, RETURN_Y, RETURN_Z,
                RETURN_Y_ROT, RETURN_X_ROT, REVIVE_ELIGIBLE}) {
            if (oldData.contains(key)) newData.put(key, oldData.get(key).copy());
        }
    }

    private static void transfer(Villager villager, ServerLevel otherworld) {
        if (villager.isRemoved() || !villager.isAlive()) {
            return;
        }

        // The spawn Y is the heightmap top plus one, clamped to
        // minBuildHeight+1..maxBuildHeight-2; a top of 64 yields 65.
        BlockPos spawn = otherworld.getSharedSpawnPos();
        int safeY = otherworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                spawn.getX(), spawn.getZ()) + 1;
        safeY = Math.max(otherworld.getMinBuildHeight() + 1,
                Math.min(safeY, otherworld.getMaxBuildHeight() - 2));

        // If the dimension change yields no entity, nothing more is done.
        Entity moved = villager.changeDimension(otherworld, new ITeleporter() {});
        if (moved == null) {
            return;
        }

        // Position, velocity and fall distance are reset on the entity returned by
        // changeDimension, and it gets full health with 100 ticks of invulnerability.
        moved.teleportTo(spawn.getX() + 0.5, safeY, spawn.getZ() + 0.5);
        moved.setDeltaMovement(0, 0, 0);
        moved.fallDistance = 0;
        if (moved instanceof LivingEntity living) {
            living.setHealth(living.getMaxHealth());
            living.invulnerableTime = 100;
        }
    }
}
