/*
 * Runs lumberjack work for villagers when the emergence_luna mod is loaded: walking to nearby
 * trees, chopping them log by log, and replanting a sapling once a tree is gone. levelTick is the
 * only entry point. Each eligible villager gets one work step every 20 ticks, which replants a
 * finished tree, finds the nearest log standing on dirt with leaves, and either walks to it or
 * harvests from the top of its column. State is kept in each villager's persistent NBT. The
 * remembered trunk base and sapling tie rememberTree to replantIfFinished, NEXT_CHOP paces chops,
 * and dmz_current_task records a status line that busy also reads.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LumberjackWorkEvents {
    /**
     * Keys for the trunk base that rememberTree stores and replantIfFinished reads. BASE_X is also
     * used as the flag that says a tree is remembered.
     */
    private static final String BASE_X = "dmz_lumber_tree_x";
    private static final String BASE_Y = "dmz_lumber_tree_y";
    private static final String BASE_Z = "dmz_lumber_tree_z";
    private static final String SAPLING = "dmz_lumber_tree_sapling";
    /**
     * Game time before which the villager may not chop again. getLong returns 0 when the key is
     * absent, so the first chop is immediate.
     */
    private static final String NEXT_CHOP = "dmz_lumber_next_chop";

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || !ModList.get().isLoaded("emergence_luna")) {
            return;
        }
        // Every loaded entity is checked each tick, but each villager passes the timing gate only
        // once per 20 ticks.
        for (Entity candidate : level.getAllEntities()) {
            if (!(candidate instanceof Villager villager) || !villager.isAlive() || villager.isBaby()) {
                continue;
            }
            if (VillagerCivilizationData.getJob(villager) != VillagerJob.LUMBERJACK || busy(villager)) {
                continue;
            }
            // Staggers villagers by entity id so they don't all work on the same tick. An id of 47
            // works when tickCount % 20 is 7, and floorMod keeps negative ids in 0..19.
            if (villager.tickCount % 20 != Math.floorMod(villager.getId(), 20)) {
                continue;
            }

            // Replanting runs before the search, so a tree finished on the last step is replaced
            // before a new one is remembered.
            replantIfFinished(level, villager);
            BlockPos log = nearestSafeLog(level, villager.blockPosition(), 24);
            if (log == null) {
                villager.getPersistentData().putString("dmz_current_task", "Looking for a renewable tree");
                continue;
            }
            // This has no effect while an earlier tree is still remembered, so the stored base
            // stays with the first tree until it is replanted.
            rememberTree(level, villager, log);
            // The villager chops only within 3.4 blocks of the log center and walks otherwise.
            if (villager.distanceToSqr(log.getX() + 0.5D, log.getY() + 0.5D, log.getZ() + 0.5D) > 3.4D * 3.4D) {
                villager.getNavigation().moveTo(log.getX() + 0.5D, log.getY(), log.getZ() + 0.5D, 0.9D);
                villager.getPersistentData().putString("dmz_current_task", "Walking to a tree");
                continue;
            }
            villager.getLookControl().setLookAt(log.getX() + 0.5D, log.getY() + 0.5D, log.getZ() + 0.5D);
            // The swing runs on every work step in reach, including steps that the cooldown below
            // then stops.
            villager.swing(InteractionHand.MAIN_HAND);
            // heldAxe may move an axe from the inventory into the hand, so the harvest tool check
            // and this interval match.
            boolean hasAxe = heldAxe(villager);
            // 20 ticks between chops with an axe and 60 without, counted in game time from the
            // last chop.
            int interval = hasAxe ? 20 : 60;
            if (level.getGameTime() < villager.getPersistentData().getLong(NEXT_CHOP)) {
                villager.getPersistentData().putString("dmz_current_task", hasAxe ? "Chopping a tree" : "Punching wood for a first axe");
                continue;
            }
            villager.getPersistentData().putLong(NEXT_CHOP, level.getGameTime() + interval);
            // The trunk is felled from its top log down, so the rest still stands on the dirt and
            // counts as a tree until the last log goes.
            BlockPos top = log;
            while (level.getBlockState(top.above()).is(BlockTags.LOGS)) top = top.above();
            harvest(level, villager, top);
        }
    }

    /**
     * Drops are computed before the block is cleared, with the axe as the tool or no tool at all.
     * Flag 3 updates neighbours and sends the change to clients. Whatever the inventory cannot
     * hold is dropped at the log's position.
     */
    private static void harvest(ServerLevel level, Villager villager, BlockPos log) {
        BlockState state = level.getBlockState(log);
        ItemStack tool = heldAxe(villager) ? villager.getMainHandItem() : ItemStack.EMPTY;
        List<ItemStack> drops = Block.getDrops(state, level, log, level.getBlockEntity(log), villager, tool);
        level.setBlock(log, Blocks.AIR.defaultBlockState(), 3);
        for (ItemStack drop : drops) {
            ItemStack remainder = villager.getInventory().addItem(drop);
            if (!remainder.isEmpty()) {
                Block.popResource(level, log, remainder);
            }
        }
        villager.getPersistentData().putString("dmz_current_task", "Gathering lumber");
    }

    /**
     * Scans a box 24 blocks out on each horizontal side, from 7 blocks below to 10 above, for 49 ×
     * 18 × 49 positions. A log counts only if its trunk base sits on a dirt-tag block and has
     * leaves above it.
     */
    private static BlockPos nearestSafeLog(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null; double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -7, -radius), center.offset(radius, 10, radius))) {
            if (!level.getBlockState(pos).is(BlockTags.LOGS)) continue;
            BlockPos base = trunkBase(level, pos);
            if (!level.getBlockState(base.below()).is(BlockTags.DIRT) || !hasLeaves(level, base)) continue;
            double distance = pos.distSqr(center);
            if (distance < bestDistance) {
                // betweenClosed reuses a mutable position, so the winner must be copied with
                // immutable() to keep its value. Ties keep the first log found because the test is
                // strict.
                bestDistance = distance; best = pos.immutable();
            }
        }
        return best;
    }

    private static BlockPos trunkBase(ServerLevel level, BlockPos log) {
        BlockPos cursor = log; int guard = 0;
        while (level.getBlockState(cursor.below()).is(BlockTags.LOGS) && guard++ < 12) cursor = cursor.below();
        return cursor;
    }

    /**
     * Needs at least four leaf blocks in a 9 × 12 × 9 box starting one block above the base, and
     * stops as soon as the fourth is found.
     */
    private static boolean hasLeaves(ServerLevel level, BlockPos base) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(base.offset(-4, 1, -4), base.offset(4, 12, 4))) {
            if (level.getBlockState(pos).is(BlockTags.LEAVES) && ++count >= 4) return true;
        }
        return false;
    }

    private static void rememberTree(ServerLevel level, Villager villager, BlockPos log) {
        CompoundTag data = villager.getPersistentData();
        if (data.contains(BASE_X)) return;
        BlockPos base = trunkBase(level, log);
        data.putInt(BASE_X, base.getX()); data.putInt(BASE_Y, base.getY()); data.putInt(BASE_Z, base.getZ());
        ResourceLocation logKey = ForgeRegistries.BLOCKS.getKey(level.getBlockState(log).getBlock());
        // The sapling is chosen from the log's registry path. An unregistered block falls back to
        // oak_log, which gives oak_sapling.
        data.putString(SAPLING, saplingFor(logKey == null ? "oak_log" : logKey.getPath()).toString());
    }

    private static void replantIfFinished(ServerLevel level, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        if (!data.contains(BASE_X)) return;
        BlockPos base = new BlockPos(data.getInt(BASE_X), data.getInt(BASE_Y), data.getInt(BASE_Z));
        // Any log left in the 5 × 13 × 5 column around the base means the tree is not finished,
        // and the memory is kept.
        for (BlockPos pos : BlockPos.betweenClosed(base.offset(-2, 0, -2), base.offset(2, 12, 2))) {
            if (level.getBlockState(pos).is(BlockTags.LOGS)) return;
        }
        // The sapling is placed only if the base is empty and still rests on dirt. A lookup that
        // gives null or air places nothing.
        if (level.getBlockState(base).isAir() && level.getBlockState(base.below()).is(BlockTags.DIRT)) {
            Block sapling = ForgeRegistries.BLOCKS.getValue(ResourceLocation.tryParse(data.getString(SAPLING)));
            if (sapling != null && sapling != Blocks.AIR) level.setBlock(base, sapling.defaultBlockState(), 3);
        }
        // The memory is cleared whether or not a sapling was placed, so the next step can remember
        // a new tree.
        data.remove(BASE_X); data.remove(BASE_Y); data.remove(BASE_Z); data.remove(SAPLING);
        data.putString("dmz_current_task", "Replanted the harvested tree");
    }

    /**
     * First substring match wins, and any other log gets an oak sapling. For example,
     * stripped_birch_log gives birch_sapling, and mangrove logs give a propagule.
     */
    private static ResourceLocation saplingFor(String log) {
        if (log.contains("spruce")) return new ResourceLocation("minecraft", "spruce_sapling");
        if (log.contains("birch")) return new ResourceLocation("minecraft", "birch_sapling");
        if (log.contains("jungle")) return new ResourceLocation("minecraft", "jungle_sapling");
        if (log.contains("acacia")) return new ResourceLocation("minecraft", "acacia_sapling");
        if (log.contains("dark_oak")) return new ResourceLocation("minecraft", "dark_oak_sapling");
        if (log.contains("mangrove")) return new ResourceLocation("minecraft", "mangrove_propagule");
        if (log.contains("cherry")) return new ResourceLocation("minecraft", "cherry_sapling");
        return new ResourceLocation("minecraft", "oak_sapling");
    }

    private static boolean heldAxe(Villager villager) {
        if (villager.getMainHandItem().getItem() instanceof AxeItem) return true;
        // The first axe in the inventory is copied into the main hand, replacing what it held, and
        // the inventory stack is reduced by one.
        for (int i = 0; i < villager.getInventory().getContainerSize(); i++) {
            ItemStack stack = villager.getInventory().getItem(i);
            if (stack.getItem() instanceof AxeItem) {
                villager.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /**
     * A villager is busy when its status contains any listed word or its local trade crafting flag
     * is set. None of the status strings this class writes contain those words, so lumber work
     * never blocks itself.
     */
    private static boolean busy(Villager villager) {
        String task = villager.getPersistentData().getString("dmz_current_task").toLowerCase();
        return task.contains("court") || task.contains("fight") || task.contains("defend") || task.contains("hiding")
                || task.contains("arrest") || task.contains("prisoner") || villager.getPersistentData().getBoolean("dmz_local_trade_crafting");
    }

    private LumberjackWorkEvents() {}
}
