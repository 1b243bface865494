/*
 * Carries a line of player chat to the server, where handle finds the target villager and checks
 * that the player is within hearing distance. It then builds an AI request from the stored
 * dialogue history and the persona from systemPrompt. The AI call runs asynchronously. When it
 * completes, the server thread finds the villager again by id, stores both turns in
 * NpcDialogueMemory and plays any action in the reply. Finally it sends an NpcChatResponsePacket
 * to the speaking player only.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.api.NpcAiMessage;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client to server: the player says something to an NPC; the AI's reply comes back as NpcChatResponsePacket. */
public record NpcChatRequestPacket(int entityId, String message) {
    /**
     * 64 * 64 = 4096, compared with the value m_20280_ gives for the player and the villager.
     */
    private static final double HEARING_DISTANCE_SQR = 64.0D * 64.0D;

    /**
     * The id is written before the text, and both encode and decode use the limit 512 for the
     * text, so the two must change together.
     */
    public static void encode(NpcChatRequestPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130072_(msg.message, 512);
    }

    public static NpcChatRequestPacket decode(FriendlyByteBuf buf) {
        return new NpcChatRequestPacket(buf.readInt(), buf.m_130136_(512));
    }

    /** The NPC's persona, built from its own data and its standing with this player. */
    public static String systemPrompt(Villager npc, ServerPlayer player) {
        var tag = npc.getPersistentData();
        String race = VillagerCharacterData.displayRace(npc).replace('_', ' ');
        String gender = VillagerCharacterData.get(npc).getGender();
        String father = tag.m_128461_("dmz_father_name");
        String task = tag.m_128461_("dmz_current_task");
        return "You are " + npc.m_7755_().getString() + ", a " + gender + " " + race + " villager in a Dragon Ball world. "
                + "Your job is " + VillagerCivilizationData.getJob(npc).name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ')
                + " and you fight as a " + VillagerCombatData.getType(npc).displayName() + ". "
                + (npc.m_6162_() ? "You are still a child. " : "")
                + (father.isBlank() ? "" : "Your father is " + father + ". ")
                + (task.isBlank() ? "" : "Right now you are busy: " + task + ". ")
                + "You are talking with " + player.m_7755_().getString() + "; your relationship is "
                + NpcRelationshipData.status(npc, player.m_20148_()) + " (" + NpcRelationshipData.get(npc, player.m_20148_()) + " hearts out of 1000). "
                + "Answer in character in one to three short sentences. You may include one brief action between asterisks, "
                + "such as *waves*, *nods*, *laughs*, *follows you* or *stays here*. Do not claim to be an AI.";
    }

    public static void handle(NpcChatRequestPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A null message becomes empty and surrounding whitespace is trimmed, so blank input
            // is dropped before any lookup or AI call.
            String text = msg.message == null ? "" : msg.message.trim();
            if (player == null || text.isEmpty()) return;
            Entity entity = player.m_284548_().m_6815_(msg.entityId);
            // A target that is not a villager, or one beyond the hearing radius, is ignored and no
            // reply is sent.
            if (!(entity instanceof Villager npc) || player.m_20280_(npc) > HEARING_DISTANCE_SQR) return;
            // The history is copied into NpcAiMessage values here, on the server thread, before
            // the asynchronous call starts.
            List<NpcAiMessage> history = NpcDialogueMemory.get(npc, player.m_20148_()).stream()
                    .map(m -> new NpcAiMessage(m.role(), m.text())).toList();
            String system = systemPrompt(npc, player);
            // Only the numeric id goes into the callback, because the villager may be gone by the
            // time the AI answers. If the future completes exceptionally, thenAccept does not run,
            // so nothing is recorded or sent.
            int entityId = npc.m_19879_();
            // The AI call runs off the server thread; the answer is handed back to it.
            CompletableFuture.supplyAsync(() -> NpcAiApi.reply(npc, player, system, history, text))
                    .thenAccept(reply -> player.m_20194_().execute(() -> {
                        // The villager is looked up again; if it is missing or fails the m_6084_
                        // check, the reply is discarded and neither turn is stored.
                        if (!(player.m_284548_().m_6815_(entityId) instanceof Villager live) || !live.m_6084_()) return;
                        // The player's line is stored only now, right before the reply, so memory
                        // gets both turns in order or neither.
                        NpcDialogueMemory.add(live, player.m_20148_(), "user", text);
                        NpcDialogueMemory.add(live, player.m_20148_(), "assistant", reply);
                        NpcDialogueActions.play(live, reply);
                        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                new NpcChatResponsePacket(entityId, live.m_7755_().getString(), reply));
                    }));
        });
        // The request counts as handled at once; the answer arrives later as a separate packet.
        ctx.setPacketHandled(true);
    }
}
