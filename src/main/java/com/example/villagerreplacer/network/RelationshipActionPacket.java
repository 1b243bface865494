/*
 * Applies a relationship action a client requests on a villager and replies with the standing that
 * results. On the server, handle checks the sender and distance, then applies RIVAL, ENGAGE, MARRY
 * or GIFT through NpcRelationshipData. Once past that check it always sends an Answer with the
 * hearts and status read back after the change. Any other action string changes nothing but still
 * gets an Answer. On the client, Answer stores each entity's pair in RelationshipClientState.
 * Rings are taken from the inventory by take.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client to server: a relationship action on an NPC (QUERY, RIVAL, ENGAGE, MARRY, GIFT with an
 * inventory slot as value). The server answers with the player's hearts and status on that NPC.
 */
public record RelationshipActionPacket(int entityId, String action, int value) {
    /**
     * A gift adds 25 hearts, RIVAL subtracts 200, and ENGAGE requires at least 500.
     */
    private static final int GIFT_HEARTS = 25;
    private static final int RIVAL_HEARTS = -200;
    private static final int ENGAGE_HEARTS = 500;

    /** Server to client: the answer the relationship bars show. */
    public record Answer(int entityId, int hearts, String status) {
        public static void encode(Answer msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.entityId);
            buf.writeInt(msg.hearts);
            // The status is limited to 32 in both encode and decode.
            buf.m_130072_(msg.status, 32);
        }

        public static Answer decode(FriendlyByteBuf buf) {
            return new Answer(buf.readInt(), buf.readInt(), buf.m_130136_(32));
        }

        public static void handle(Answer msg, Supplier<NetworkEvent.Context> supplier) {
            // Stores the pair on the client thread, keyed by entity id, replacing any earlier
            // answer for that villager.
            supplier.get().enqueueWork(() -> RelationshipClientState.put(msg.entityId, new RelationshipClientState.State(msg.hearts, msg.status)));
            supplier.get().setPacketHandled(true);
        }
    }

    public static void encode(RelationshipActionPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // Action names are limited to 16 on both sides.
        buf.m_130072_(msg.action, 16);
        buf.writeInt(msg.value);
    }

    public static RelationshipActionPacket decode(FriendlyByteBuf buf) {
        return new RelationshipActionPacket(buf.readInt(), buf.m_130136_(16), buf.readInt());
    }

    public static void handle(RelationshipActionPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A missing sender, a target that is not a villager, or a value from m_20280_ above
            // 64.0 ends the handler with no Answer.
            if (player == null || !(player.m_284548_().m_6815_(msg.entityId) instanceof Villager npc) || player.m_20280_(npc) > 64.0D) return;
            UUID id = player.m_20148_();
            // The status is read before the switch, and ENGAGE and MARRY test this earlier value.
            String status = NpcRelationshipData.status(npc, id);
            switch (msg.action) {
                case "RIVAL" -> {
                    // Applied whatever the current status is, including Engaged or Married.
                    NpcRelationshipData.add(npc, id, RIVAL_HEARTS);
                    NpcRelationshipData.setStatus(npc, id, "Rival");
                }
                case "ENGAGE" -> {
                    // Needs at least 500 hearts and a status other than Married: 499 is refused
                    // and 500 passes. The ring is taken only after these checks, so a refused
                    // player keeps it.
                    if (NpcRelationshipData.get(npc, id) < ENGAGE_HEARTS || status.equals("Married")) {
                        player.m_5661_(Component.m_237113_(npc.m_7755_().getString() + " is not ready to be engaged to you."), true);
                    } else if (take(player, ModBlocks.ENGAGEMENT_RING.get())) {
                        NpcRelationshipData.setStatus(npc, id, "Engaged");
                    } else {
                        player.m_5661_(Component.m_237113_("You need an Engagement Ring."), true);
                    }
                }
                case "MARRY" -> {
                    // The status must equal "Engaged" exactly; the comparison is case-sensitive.
                    if (!status.equals("Engaged")) {
                        player.m_5661_(Component.m_237113_("You must be engaged to " + npc.m_7755_().getString() + " first."), true);
                    } else if (take(player, ModBlocks.WEDDING_RING.get())) {
                        NpcRelationshipData.setStatus(npc, id, "Married");
                    } else {
                        player.m_5661_(Component.m_237113_("You need a Wedding Ring."), true);
                    }
                }
                case "GIFT" -> {
                    var inventory = player.m_150109_();
                    // For GIFT, value is an inventory slot index. A slot outside 0 to size minus
                    // 1, or an empty slot, leaves the switch with no change, though the Answer is
                    // still sent.
                    if (msg.value < 0 || msg.value >= inventory.m_6643_()) break;
                    ItemStack stack = inventory.m_8020_(msg.value);
                    if (stack.m_41619_()) break;
                    // The gift stack is made from the slot's stack before that stack is reduced.
                    ItemStack gift = stack.m_255036_(1);
                    stack.m_41774_(1);
                    npc.m_35311_().m_19173_(gift);
                    // The hearts are added after the item is handed over, and the sync that
                    // follows sends the villager's data to all clients tracking it.
                    NpcRelationshipData.add(npc, id, GIFT_HEARTS);
                    NetworkHandler.sendToTrackingEntityAndSelf(new VillagerReplacerClientSync(npc.m_19879_(), VillagerSyncPayload.create(npc)), npc);
                }
                default -> {
                }
            }
            // Reached after every action that passes the first check, including unknown ones, so
            // the client sees hearts and status as they are after the change.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Answer(msg.entityId, NpcRelationshipData.get(npc, id), NpcRelationshipData.status(npc, id)));
        });
        ctx.setPacketHandled(true);
    }

    /** Takes one of the item from the player's inventory; false when there is none. */
    private static boolean take(ServerPlayer player, Item item) {
        var inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(item)) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }
}
