/*
 * Scans for dragon ball positions around a player and sends them to that player's client in an
 * OmniRadarPacket tagged with the current dimension id. Positions come from two sources merged
 * into one set: stored positions from NamekDragonBallDimensionData when it is active, and block
 * entities in loaded chunks within 12 chunks whose block registry path looks like a dragon ball. A
 * scan runs periodically while the item is held and again on use, and only the use path also shows
 * a message with the count and nearest distance.
 */
package com.example.villagerreplacer.item;

import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.OmniRadarPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public final class OmnidimensionalDragonRadarItem extends Item {
    public OmnidimensionalDragonRadarItem() { super(new Properties().m_41487_(1)); }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only for server players, only when the stack is selected or is the player's
        // m_21206_() stack, and only when f_19797_ is a multiple of 10, so scans are spread out
        // rather than made on every call.
        if (entity instanceof ServerPlayer player && (selected || player.m_21206_() == stack) && player.f_19797_ % 10 == 0) {
            sendScan(player, false);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        // On the client nothing is scanned, and the stack is returned unchanged either way.
        if (user instanceof ServerPlayer player) sendScan(player, true);
        return InteractionResultHolder.m_19096_(stack);
    }

    private static void sendScan(ServerPlayer player, boolean announce) {
        ServerLevel level = player.m_284548_();
        List<BlockPos> found = scan(level, player);
        // The packet goes out before the announce check, so periodic silent scans still send
        // results, including an empty list.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OmniRadarPacket(level.m_46472_().m_135782_().toString(), found));
        if (!announce) return;
        if (found.isEmpty()) {
            player.m_5661_(Component.m_237113_("No Dragon Ball signals detected in this dimension."), true);
            return;
        }
        // Compares squared distances to the player's position; the orElse fallback is never
        // reached because found was checked non-empty above.
        BlockPos nearest = found.stream().min(Comparator.comparingDouble(p -> p.m_123331_(player.m_20183_()))).orElse(found.get(0));
        // Square root of the squared distance, truncated toward zero: for example, a squared
        // distance of 150 gives 12 blocks.
        int dist = (int) Math.sqrt(nearest.m_123331_(player.m_20183_()));
        player.m_5661_(Component.m_237113_(found.size() + " signal(s) detected. Nearest: " + dist + " blocks away."), true);
    }

    private static List<BlockPos> scan(ServerLevel level, ServerPlayer player) {
        // A set, so a ball present both in stored data and in a loaded chunk is reported only
        // once.
        Set<BlockPos> set = new HashSet<>();
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(level, player);
        if (data.active()) {
            for (long raw : data.positions()) set.add(BlockPos.m_122022_(raw));
        }
        int cx = player.m_146902_().f_45578_;
        int cz = player.m_146902_().f_45579_;
        // Covers chunks from cx-12 to cx+12 on each axis, a 25 by 25 grid of 625 chunk positions.
        int chunkRadius = 12;
        // Only chunks that are already loaded are inspected for dragon ball block entities
        for (int z = cz - chunkRadius; z <= cz + chunkRadius; z++) {
            for (int x = cx - chunkRadius; x <= cx + chunkRadius; x++) {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk == null) continue;
                chunk.m_62954_().forEach((pos, be) -> {
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(be.m_58900_().m_60734_());
                    if (isDragonBall(id)) set.add(pos.m_7949_());
                });
            }
        }
        return new ArrayList<>(set);
    }

    private static boolean isDragonBall(ResourceLocation id) {
        if (id == null) return false;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        // The regexes must match the whole path, while the contains checks accept any path with
        // those substrings, so "raga_ball_9" fails but "my_dragon_ball_block" passes.
        return path.matches("player_dragon_ball_[1-7]")
                || path.matches("raga_ball_[1-7]")
                || path.contains("dragon_ball")
                || path.contains("dragonball")
                || path.contains("dball");
    }
}
