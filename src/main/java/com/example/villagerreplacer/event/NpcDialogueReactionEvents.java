/*
 * Makes a villager answer a player who hurts it with a generated line of dialogue. A player hit
 * passes a 60-tick per-villager cooldown, stores a text record of the hit, lowers the
 * relationship, then asks NpcAiApi for a reply on another thread. The reply is handled back on the
 * server thread, where the villager is looked up again by id and answers only if it is still
 * found, passes m_6084_ and the player is within 8 blocks. Only then is the exchange stored in
 * dialogue memory, acted out and sent to that one player.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.api.NpcAiMessage;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.example.villagerreplacer.network.NpcChatResponsePacket;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcDialogueReactionEvents {
    private static final String REACTION_COOLDOWN = "dmz_hurt_dialogue_cooldown";
    private static final long COOLDOWN_TICKS = 60L;
    /**
     * 64 is 8 squared, compared against the player's squared distance from the villager when the
     * reply arrives.
     */
    private static final double HEARING_DISTANCE_SQR = 64.0D;

    private NpcDialogueReactionEvents() {
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Villager npc) || npc.m_9236_().f_46443_) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        long now = npc.m_9236_().m_46467_();
        if (now < npc.getPersistentData().m_128454_(REACTION_COOLDOWN)) {
            return;
        }
        // The cooldown is set before any work, so a hit at tick 1059 after a reaction at 1000
        // records nothing and costs no relationship.
        npc.getPersistentData().m_128356_(REACTION_COOLDOWN, now + COOLDOWN_TICKS);

        // Remember who hit the NPC and for how much, so later dialogue can refer to it.
        String eventText = player.m_36316_().getName() + " just punched me for "
                + formatDamage(event.getAmount()) + " damage.";
        npc.getPersistentData().m_128359_("dmz_last_dialogue_event", eventText);
        npc.getPersistentData().m_128356_("dmz_last_dialogue_event_time", now);

        // Any physical harm lowers the relationship, scaled by damage with a minimum penalty.
        NpcRelationshipData.add(npc, player.m_20148_(), -Math.max(10, Math.round(event.getAmount() * 5.0f)));

        String prompt = "The player just punched you and dealt " + formatDamage(event.getAmount())
                + " damage. React directly to them in one short, natural, in-character sentence. "
                + "You may include one brief action between asterisks. Do not claim to be an AI.";
        // The history is copied on the server thread before the async call, so the background work
        // uses a fixed list.
        List<NpcDialogueMemory.Message> history = List.copyOf(NpcDialogueMemory.get(npc, player.m_20148_()));
        String system = NpcChatRequestPacket.systemPrompt(npc, player);
        // Only the id is carried into the reply handler, and the villager is fetched again there
        // because it may have died or moved out of range while the reply was generated.
        int entityId = npc.m_19879_();

        CompletableFuture.supplyAsync(() -> NpcAiApi.reply(npc, player, system,
                        history.stream().map(message -> new NpcAiMessage(message.role(), message.text())).toList(),
                        prompt))
                .thenAccept(reply -> player.m_20194_().execute(() -> {
                    Entity entityById = player.m_284548_().m_6815_(entityId);
                    if (!(entityById instanceof Villager liveNpc) || !liveNpc.m_6084_()
                            || player.m_20280_(liveNpc) > HEARING_DISTANCE_SQR) {
                        return;
                    }
                    // The event is stored as a system entry just before the reply, so memory keeps
                    // the hit and the answer in order, and only when the answer was delivered.
                    NpcDialogueMemory.add(liveNpc, player.m_20148_(), "system", eventText);
                    NpcDialogueMemory.add(liveNpc, player.m_20148_(), "assistant", reply);
                    NpcDialogueActions.play(liveNpc, reply);
                    NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new NpcChatResponsePacket(entityId, liveNpc.m_7755_().getString(), reply));
                }));
    }

    /**
     * Whole amounts print without a decimal and others with one, using ROOT so the separator is
     * always a dot: 4.0 gives 4, 2.5 gives 2.5, and 2.25 gives 2.3.
     */
    private static String formatDamage(float damage) {
        if (damage == Math.rint(damage)) {
            return Integer.toString(Math.round(damage));
        }
        return String.format(Locale.ROOT, "%.1f", damage);
    }
}
