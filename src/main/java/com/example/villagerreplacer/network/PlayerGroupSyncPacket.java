/*
 * Copies a player's group data from the server onto the client's entity for that player. send
 * builds a tag holding the PlayerGroupData root compound and, when one exists, the owner UUID,
 * then sends it to the player and to every client tracking them. On the client, handle replaces
 * those two keys in that entity's persistent data. The event handlers resend the data on login,
 * respawn and dimension change.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.PlayerGroupData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server to client: a player's own group (dmz_player_group) and the owner of the group they joined
 * (dmz_group_owner), copied onto the client's copy of that player. Sent on login and after each group
 * action, and again on respawn and dimension change, where the client makes a new player.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer")
public record PlayerGroupSyncPacket(int entityId, CompoundTag data) {
    public static void encode(PlayerGroupSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.data);
    }

    public static PlayerGroupSyncPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        CompoundTag data = buf.m_130260_();
        // A null tag from the buffer becomes an empty one, so handle never reads from null.
        return new PlayerGroupSyncPacket(entityId, data == null ? new CompoundTag() : data);
    }

    public static void handle(PlayerGroupSyncPacket msg, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // Null when there is no client level or no entity with that id; the update is then
            // dropped.
            Entity entity = mc == null || mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(msg.entityId);
            if (entity == null) return;
            CompoundTag tag = entity.getPersistentData();
            // The root compound is replaced whole rather than merged, so keys removed on the
            // server disappear here too.
            tag.m_128365_(PlayerGroupData.ROOT, msg.data.m_128469_(PlayerGroupData.ROOT));
            // The owner is removed when it is absent, so leaving a group clears the client's old
            // owner.
            if (msg.data.m_128403_("dmz_group_owner")) tag.m_128362_("dmz_group_owner", msg.data.m_128342_("dmz_group_owner"));
            else tag.m_128473_("dmz_group_owner");
        });
        supplier.get().setPacketHandled(true);
    }

    public static void send(ServerPlayer player) {
        CompoundTag data = new CompoundTag();
        data.m_128365_(PlayerGroupData.ROOT, PlayerGroupData.get(player).m_6426_());
        UUID owner = PlayerGroupData.owner(player);
        // The owner key is written only when PlayerGroupData.owner returns non-null; handle treats
        // its absence as "no owner".
        if (owner != null) data.m_128362_("dmz_group_owner", owner);
        // Other clients tracking this player receive the same data, so their copy of this player
        // is updated as well.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new PlayerGroupSyncPacket(player.m_19879_(), data));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }
}
