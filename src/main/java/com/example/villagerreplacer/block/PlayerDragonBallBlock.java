/*
 * A dragon-ball block whose block entity carries extra persistent keys for scale, display name, a
 * stable-white flag, an owner and a leash holder. setPlacedBy copies the scale, name and flag from
 * the placed item's tag onto the block entity and sends the scale and name to every player in that
 * level. use then lets a player toggle a leash on balls flagged stable white at scale 11, and
 * refuses anyone other than the recorded owner when one is set.
 */
package com.example.villagerreplacer.block;

import com.dragonminez.common.init.block.custom.DragonBallBlock;
import com.dragonminez.common.init.block.custom.DragonBallType;
import com.example.villagerreplacer.network.DragonBallScalePacket;
import com.example.villagerreplacer.network.NetworkHandler;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

public final class PlayerDragonBallBlock extends DragonBallBlock {
    /**
     * Stored separately so it can be read through villagerReplacerBallType.
     */
    private final DragonBallType ballType;
    public PlayerDragonBallBlock(DragonBallType type) {
        // The ball type and a fixed identifier string are passed on to the parent constructor.
        super(BlockBehaviour.Properties.m_284310_().m_60978_(3f).m_60918_(SoundType.f_56744_).m_60955_(), type, "villager_player_custom");
        ballType = type;
    }
    public DragonBallType villagerReplacerBallType() { return ballType; }
    /**
     * Each placed ball gets its own block entity, which holds the persistent keys read in use and
     * setPlacedBy.
     */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PlayerDragonBallBlockEntity(pos, state); }
    /**
     * Animated entity-block rendering leaves drawing to a block-entity renderer instead of a baked
     * model.
     */
    public RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        // Only stable white balls at scale 11 (Divine Balls) can be leashed
        if (be == null || !be.getPersistentData().m_128471_("VillagerReplacerStableWhite") || be.getPersistentData().m_128451_("VillagerReplacerBallScale") != 11) return InteractionResult.PASS;
        // On the client the click is reported as handled, but the tag is changed only on the
        // server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        CompoundTag tag = be.getPersistentData();
        // A ball with no owner key can be leashed by any player.
        if (tag.m_128403_("VillagerReplacerBallOwner") && !tag.m_128342_("VillagerReplacerBallOwner").equals(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("Only this Divine Ball set's creator can guide it."), true);
            return InteractionResult.CONSUME;
        }
        // Toggles the leash: a stored holder UUID is removed, otherwise the clicking player's UUID
        // is stored, so a second click by the same player places the ball again.
        if (tag.m_128403_("VillagerReplacerDivineLeash")) { tag.m_128473_("VillagerReplacerDivineLeash"); player.m_5661_(Component.m_237113_("Divine Ball placed."), true); }
        else { tag.m_128362_("VillagerReplacerDivineLeash", player.m_20148_()); player.m_5661_(Component.m_237113_("Divine Ball leashed. It will follow you."), true); }
        // Marks the block entity changed so the leash state is saved with the chunk.
        be.m_6596_();
        return InteractionResult.CONSUME;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return;
        // An item with no tag leaves these keys unset, so the scale reads 0 and use passes.
        if (stack.m_41782_()) {
            be.getPersistentData().m_128405_("VillagerReplacerBallScale", stack.m_41783_().m_128451_("VillagerReplacerBallScale"));
            be.getPersistentData().m_128359_("VillagerReplacerBallName", stack.m_41783_().m_128461_("VillagerReplacerBallName"));
            be.getPersistentData().m_128379_("VillagerReplacerStableWhite", stack.m_41783_().m_128471_("VillagerReplacerStableWhite"));
            be.m_6596_();
            // Flag 3 updates neighbours and sends the block change to clients.
            level.m_7260_(pos, state, state, 3);
            // Sends to every player in the level, not only nearby ones, so each client learns the
            // scale and name whatever its distance.
            if (level instanceof ServerLevel server) for (ServerPlayer viewer : server.m_6907_()) NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new DragonBallScalePacket(pos, be.getPersistentData().m_128451_("VillagerReplacerBallScale"), be.getPersistentData().m_128461_("VillagerReplacerBallName")));
        }
    }
}
