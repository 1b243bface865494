/*
 * Carries one villager animation from server to client. encode and decode must handle the same
 * four fields in the same order: int id, string, float speed, int duration. handle queues the
 * client-side playMelee call as work before marking the packet handled.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: a villager plays a melee, form or transformation animation. */
public record VillagerMeleeAnimationPacket(int entityId, String animation, float speed, int durationTicks) {
    public static void encode(VillagerMeleeAnimationPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // A null animation is written as an empty string. The bound 64 here must match the one
        // decode reads with.
        buf.m_130072_(msg.animation == null ? "" : msg.animation, 64);
        buf.writeFloat(msg.speed);
        buf.writeInt(msg.durationTicks);
    }

    public static VillagerMeleeAnimationPacket decode(FriendlyByteBuf buf) {
        return new VillagerMeleeAnimationPacket(buf.readInt(), buf.m_130136_(64), buf.readFloat(), buf.readInt());
    }

    public static void handle(VillagerMeleeAnimationPacket msg, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> VillagerClientSyncHandler.playMelee(msg.entityId, msg.animation, msg.speed, msg.durationTicks));
        supplier.get().setPacketHandled(true);
    }
}
