/*
 * Gets server-side adult villagers moving again when they stay nearly still or keep hitting walls
 * while following a path. A stuck counter and the last position are kept in persistent data and
 * sampled every tenth tick. After four stuck samples the villager is sent walking to a nearby
 * ladder top. If there is none, it is teleported to the nearest open standing spot and its old
 * path target is re-issued.
 */
package com.example.villagerreplacer.event;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerUnstuckEvents {
    /**
     * Persistent-data keys. Missing keys read as 0, so the first sample usually sees a large move
     * and leaves the count at 0.
     */
    private static final String X = "dmz_ground_last_x", Y = "dmz_ground_last_y", Z = "dmz_ground_last_z", STUCK_SAMPLES = "dmz_ground_stuck_samples";

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // A villager is sampled when its tick count modulo 10 equals its entity id modulo 10,
        // which spreads villagers across ticks: id 23 is checked at ticks 3, 13, 23 and so on.
        if (!(event.getEntity() instanceof Villager v)
                || v.m_9236_().f_46443_ || v.m_6162_()
                || v.f_19797_ % 10 != Math.floorMod(v.m_19879_(), 10) || !(v.m_9236_() instanceof ServerLevel level)) return;

        CompoundTag tag = v.getPersistentData();
        double dx = v.m_20185_() - tag.m_128459_(X), dy = v.m_20186_() - tag.m_128459_(Y), dz = v.m_20189_() - tag.m_128459_(Z);
        tag.m_128347_(X, v.m_20185_()); tag.m_128347_(Y, v.m_20186_()); tag.m_128347_(Z, v.m_20189_());
        // The position is saved before this check so the next delta spans one interval. An idle
        // navigator or the flying flag resets the count.
        if (v.m_21573_().m_26571_() || tag.m_128471_("dmz_flying")) { tag.m_128405_(STUCK_SAMPLES, 0); return; }

        // Moving less than 0.2 blocks (squared distance 0.04) or a horizontal collision counts as
        // stuck. Any real move resets the count, so four samples means about 40 stuck ticks.
        int stuckSamples = (dx * dx + dy * dy + dz * dz < 0.04 || v.f_19862_) ? tag.m_128451_(STUCK_SAMPLES) + 1 : 0;
        tag.m_128405_(STUCK_SAMPLES, stuckSamples); if (stuckSamples < 4) return;
        BlockPos ladderExit = findLadderExit(level, v);
        if (ladderExit != null) {
            // Climb to the top and step onto the surface instead of teleporting above.
            v.m_21573_().m_26519_(ladderExit.m_123341_() + 0.5D, ladderExit.m_123342_(), ladderExit.m_123343_() + 0.5D, 0.90D);
            // Fall distance is cleared before the small upward push, and the counter restarts.
            v.m_20334_(0.0D, 0.28D, 0.0D); v.f_19789_ = 0.0F; tag.m_128405_(STUCK_SAMPLES, 0); return;
        }
        BlockPos safe = findSafe(level, v); if (safe == null) return;
        // The target is read before stopping, because stopping drops the path; this lets the walk
        // be re-issued after the teleport.
        BlockPos target = v.m_21573_().m_26567_(); v.m_21573_().m_26573_();
        v.m_6021_(safe.m_123341_() + .5D, safe.m_123342_(), safe.m_123343_() + .5D); v.m_20334_(0, 0, 0);
        v.f_19812_ = true; tag.m_128405_(STUCK_SAMPLES, 0);
        if (target != null) v.m_21573_().m_26519_(target.m_123341_() + .5D, target.m_123342_(), target.m_123343_() + .5D, 1.0D);
    }

    /**
     * True when there is carpet at or under the feet and the block two above has a collision
     * shape, which leaves a low gap.
     */
    public static boolean isLowCarpetTrap(Villager v) {
        BlockPos p = v.m_20183_(); boolean carpet = v.m_9236_().m_8055_(p).m_60734_() instanceof CarpetBlock
                || v.m_9236_().m_8055_(p.m_7495_()).m_60734_() instanceof CarpetBlock;
        return carpet && !v.m_9236_().m_8055_(p.m_6630_(2)).m_60812_(v.m_9236_(), p.m_6630_(2)).m_83281_();
    }

    private static BlockPos findSafe(ServerLevel level, Villager v) {
        BlockPos origin = v.m_20183_();
        // Only the perimeter of each ring of radius 1 to 3 is tested (16 cells per height at
        // radius 2), so spots in nearer rings are found first.
        for (int r = 1; r <= 3; r++) for (int dy = -1; dy <= 1; dy++) for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++)
            if (Math.max(Math.abs(x), Math.abs(z)) == r) { BlockPos p = origin.m_7918_(x, dy, z);
                // A spot needs a solid floor below, room for the bounding box moved to the spot's
                // center, and a clear line from the eyes, so no teleport goes through a wall.
                if (!level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()
                        && level.m_45756_(v, v.m_20191_().m_82386_(p.m_123341_() + 0.5D - v.m_20185_(), p.m_123342_() - v.m_20186_(), p.m_123343_() + 0.5D - v.m_20189_()))
                        && level.m_45547_(new ClipContext(v.m_146892_(), new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + v.m_20192_(), p.m_123343_() + 0.5D), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, v)).m_6662_() == HitResult.Type.MISS)
                    return p; }
        return null;
    }

    private static BlockPos findLadderExit(ServerLevel level, Villager v) {
        BlockPos origin = v.m_20183_();
        // Scans 7 by 7 columns from one block below to two above the feet, following each ladder
        // up to its highest rung.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = -1; y <= 2; y++) {
            BlockPos p = origin.m_7918_(x, y, z);
            if (!(level.m_8055_(p).m_60734_() instanceof LadderBlock)) continue;
            BlockPos top = p; while (level.m_8055_(top.m_7494_()).m_60734_() instanceof LadderBlock) top = top.m_7494_();
            BlockPos exit = top.m_7494_(); // Must be TWO high clear space after the top rung.
            if (level.m_8055_(exit).m_60812_(level, exit).m_83281_() && level.m_8055_(exit.m_7494_()).m_60812_(level, exit.m_7494_()).m_83281_()
                    // Accept if there is ground below the exit, or the top block is still a ladder.
                    && (!level.m_8055_(exit.m_7495_()).m_60812_(level, exit.m_7495_()).m_83281_() || level.m_8055_(top).m_60734_() instanceof LadderBlock))
            return exit;
        }
        return null;
    }

    private VillagerUnstuckEvents() {}
}
