/*
 * Block entity for placed player dragon balls; its sync methods send the entity's saved data to
 * clients, so keys written on the server can reach the client's copy.
 */
package com.example.villagerreplacer.block;

import com.example.villagerreplacer.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerDragonBallBlockEntity extends BlockEntity {
    public PlayerDragonBallBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLAYER_DRAGON_BALL.get(), pos, state);
    }

    /**
     * Builds the update tag from the full save instead of an empty tag, so chunk loads carry the
     * entity's data.
     */
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    /**
     * The packet is built from this entity's update tag.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Delegates so both methods hand out the same packet.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
