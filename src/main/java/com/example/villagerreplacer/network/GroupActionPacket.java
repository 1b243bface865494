/*
 * Handles group management requests on the server, with the action string picking the operation.
 * Each action works through PlayerGroupData for the sender. After any action, including an unknown
 * one, the sender's group state is sent back with PlayerGroupSyncPacket.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.PlayerGroupData;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

public record GroupActionPacket(String action, String value, int index, int entityId) {
    public static void encode(GroupActionPacket msg, FriendlyByteBuf buf) { buf.m_130072_(msg.action, 24); buf.m_130072_(msg.value == null ? "" : msg.value, 256); buf.writeInt(msg.index); buf.writeInt(msg.entityId); }
    public static GroupActionPacket decode(FriendlyByteBuf buf) { return new GroupActionPacket(buf.m_130136_(24), buf.m_130136_(256), buf.readInt(), buf.readInt()); }
    public static void handle(GroupActionPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return;
            switch (msg.action) {
                // value is split on the first pipe only: "Knights|X" gives the name Knights and
                // the type X, while "Knights" alone gets the type ALLIANCE.
                case "create" -> PlayerGroupData.create(player, msg.value.split("\\|", 2)[0], msg.value.contains("|") ? msg.value.split("\\|", 2)[1] : "ALLIANCE");
                case "rank_name" -> PlayerGroupData.renameRank(player, msg.index, msg.value);
                case "training" -> PlayerGroupData.setTraining(player, Arrays.asList(msg.value.split(",")));
                case "invite_player" -> {
                    if (!PlayerGroupData.exists(player)) { player.m_5661_(Component.m_237113_("Create and save your group before inviting players."), false); break; }
                    try {
                        // value must be a UUID; a malformed one is caught and ignored, and an
                        // offline or self target does nothing. Joining is refused only when the
                        // target is owned by a different group, so re-inviting a current member
                        // goes ahead.
                        ServerPlayer invited = player.f_8924_.m_6846_().m_11259_(UUID.fromString(msg.value));
                        if (invited != null && invited != player) {
                            UUID current = PlayerGroupData.owner(invited);
                            if (current != null && !current.equals(player.m_20148_())) { player.m_5661_(Component.m_237113_(invited.m_36316_().getName() + " already belongs to another group."), false); break; }
                            PlayerGroupData.join(invited, player);
                            PlayerGroupSyncPacket.send(invited);
                            player.m_5661_(Component.m_237113_(invited.m_36316_().getName() + " joined " + PlayerGroupData.name(player) + "."), false);
                            invited.m_5661_(Component.m_237113_("You were recruited into " + PlayerGroupData.name(player) + " by " + player.m_36316_().getName() + "."), false);
                        }
                    } catch (IllegalArgumentException ignored) {}
                }
                case "promote" -> {
                    Entity e = player.m_284548_().m_6815_(msg.entityId);
                    // Only villagers whose army owner tag is this player can be ranked, such as
                    // Saibamen spawned by CreateNamekianEggPacket. The rank is clamped to 0..49,
                    // and the change is sent to clients tracking the villager.
                    if (e instanceof Villager villager && villager.getPersistentData().m_128403_("dmz_army_owner") && player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) {
                        villager.getPersistentData().m_128405_("dmz_group_rank", Math.max(0, Math.min(49, msg.index)));
                        NetworkHandler.sendToTrackingEntityAndSelf(new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)), villager);
                    }
                }
            }
            // The break statements above leave only the switch, so this sync still runs after a
            // refused invite.
            PlayerGroupSyncPacket.send(player);
        });
        context.setPacketHandled(true);
    }
}
