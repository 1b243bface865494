/*
 * Sends a villager's synced compound tag to clients, keyed by entity id. encode and decode keep
 * the order id, then tag, and handle queues VillagerClientSyncHandler.apply as work. startTracking
 * builds a fresh payload with VillagerSyncPayload.create and sends it to the single player that
 * begins tracking a villager.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server to client: a villager's synced state (VillagerSyncPayload) for the client copy. Sent after
 * each change, and to a player that starts tracking the villager, whose client copy is new.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer")
public record VillagerReplacerClientSync(int entityId, CompoundTag payload) {
    public static void encode(VillagerReplacerClientSync msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.payload);
    }

    public static VillagerReplacerClientSync decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        CompoundTag payload = buf.m_130260_();
        // A null tag read back becomes an empty CompoundTag, so a decoded message always carries a
        // tag for apply.
        return new VillagerReplacerClientSync(entityId, payload == null ? new CompoundTag() : payload);
    }

    public static void handle(VillagerReplacerClientSync msg, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> VillagerClientSyncHandler.apply(msg.entityId, msg.payload));
        supplier.get().setPacketHandled(true);
    }

    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking event) {
        // Only a Villager target watched by a ServerPlayer qualifies. PacketDistributor.PLAYER
        // sends the packet to that one player, not to every tracker.
        if (event.getTarget() instanceof Villager villager && event.getEntity() instanceof ServerPlayer player)
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
    }
}
