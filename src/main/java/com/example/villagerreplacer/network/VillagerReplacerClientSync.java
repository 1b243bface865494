package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: a villager's synced state (VillagerSyncPayload) for the client copy. */
public record VillagerReplacerClientSync(int entityId, CompoundTag payload) {
    public static void encode(VillagerReplacerClientSync msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.payload);
    }

    public static VillagerReplacerClientSync decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        CompoundTag payload = buf.m_130260_();
        return new VillagerReplacerClientSync(entityId, payload == null ? new CompoundTag() : payload);
    }

    public static void handle(VillagerReplacerClientSync msg, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> VillagerClientSyncHandler.apply(msg.entityId, msg.payload));
        supplier.get().setPacketHandled(true);
    }
}
