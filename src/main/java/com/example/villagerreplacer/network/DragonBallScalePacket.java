/*
 * Carries a block position, scale and name that the handler passes to
 * ScaledDragonBallRenderer.setScale as queued work. The name is written as empty when null and
 * capped at 40 characters in both encode and decode.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.ScaledDragonBallRenderer;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record DragonBallScalePacket(BlockPos position, int scale, String name) {

    public static void encode(DragonBallScalePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.position);
        buf.m_130130_(msg.scale);
        buf.m_130072_(msg.name == null ? "" : msg.name, 40);
    }

    public static DragonBallScalePacket decode(FriendlyByteBuf buf) {
        return new DragonBallScalePacket(buf.m_130135_(), buf.m_130242_(), buf.m_130136_(40));
    }

    public static void handle(DragonBallScalePacket msg, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> ScaledDragonBallRenderer.setScale(msg.position, msg.scale, msg.name));
        supplier.get().setPacketHandled(true);
    }
}
