// Stand-in for Minecraft's block entity data packet: the position and the block entity's update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * This carries no block entity type, unlike Minecraft's packet.
 */
public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<Object> {
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_5995_());
    }
}
