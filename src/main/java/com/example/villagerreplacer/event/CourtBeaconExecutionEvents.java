/*
 * execute places a temporary block under the player, plays a sound, draws a column of dust
 * particles and then kills the player. The replaced block and a restore time are queued in the
 * static ACTIVE list. At the end of each server level tick, tick drops every queued entry for that
 * level whose time has come, restoring the old block if the placed one is still there.
 */
package com.example.villagerreplacer.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CourtBeaconExecutionEvents
{
    /**
     * removeAt is an absolute game time: the time of placement plus 80.
     */
    private record Beam(ServerLevel level, BlockPos pos, BlockState oldState, long removeAt) {}
    /**
     * A single list shared by all levels; tick skips entries whose level is not the one ticking.
     */
    private static final List<Beam> ACTIVE = new ArrayList<>();

    private CourtBeaconExecutionEvents(){}

    public static void execute(ServerPlayer player)
    {
        ServerLevel level = player.m_284548_();
        BlockPos beaconPos = player.m_20183_().m_7495_();
        BlockState old = level.m_8055_(beaconPos);
        // The beacon under the player is temporary; the old block comes back after 80 ticks
        ACTIVE.add(new Beam(level, beaconPos, old, level.m_46467_() + 80L));
        level.m_7731_(beaconPos, Blocks.f_50273_.m_49966_(), 3);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.BLOCKS, 4.0F, 1.35F);
        for(int y=0;y<48;y++)
        {
            // 48 bursts spaced 0.5 blocks apart give a column about 24 blocks high, with 7
            // particles per burst.
            level.m_8767_(new DustParticleOptions(new Vector3f(0.35F,0.85F,1.0F),2.4F), player.m_20185_(), player.m_20186_()+y*0.5, player.m_20189_(), 7, 0.18, 0.25, 0.18, 0.0);
        }
        player.m_6074_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event)
    {
        // Only the END phase of server levels is handled, so each level checks once per tick.
        if(event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        ACTIVE.removeIf(beam -> {
            // With placement at game time 1000, removeAt is 1080, and the first end tick at time
            // 1080 or later restores the block.
            if(beam.level != level || level.m_46467_() < beam.removeAt) return false;
            // If something else has replaced the placed block, it is left as it is, but the entry
            // is still removed.
            if(level.m_8055_(beam.pos).m_60713_(Blocks.f_50273_)) level.m_7731_(beam.pos, beam.oldState, 3);
            return true;
        });
    }
}
