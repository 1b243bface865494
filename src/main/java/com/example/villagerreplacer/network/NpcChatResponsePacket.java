/*
 * Delivers an NPC's reply to the client, where handle first offers it to NpcChatScreen and, when
 * that returns false, prints "name: reply" to the local player instead.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.gui.NpcChatScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: an NPC's reply, shown in the open chat screen for that NPC, else in chat. */
public record NpcChatResponsePacket(int entityId, String npcName, String reply) {
    /**
     * The name and reply follow the id in this order, and decode reads them back the same way.
     */
    public static void encode(NpcChatResponsePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.npcName);
        buf.m_130070_(msg.reply);
    }

    public static NpcChatResponsePacket decode(FriendlyByteBuf buf) {
        return new NpcChatResponsePacket(buf.readInt(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(NpcChatResponsePacket msg, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> {
            // True means an open screen took the reply, so it is not also printed.
            if (NpcChatScreen.receive(msg.entityId, msg.npcName, msg.reply)) return;
            Minecraft mc = Minecraft.m_91087_();
            // Skipped when there is no local player, for example before the client has joined a
            // world.
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(msg.npcName + ": " + msg.reply), false);
        });
        supplier.get().setPacketHandled(true);
    }
}
