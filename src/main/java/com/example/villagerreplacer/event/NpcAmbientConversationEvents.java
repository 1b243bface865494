/*
 * Lets idle villagers hold short two-person chats that nearby players can read. tick picks an
 * initiator and its nearest free neighbour, puts both on a shared cooldown, records the chat as
 * their current task and raises friendship both ways. The lines come from aiConversation, run off
 * the server thread when NPC dialogue is enabled, or else from the canned sets in conversation.
 * schedule spaces the lines out in real time, and speak broadcasts each one on the server thread,
 * alternating between the two villagers.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcAmbientConversationEvents {
    private static final String NEXT_TALK = "dmz_next_ambient_talk";
    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        // The modulo test staggers checks so each villager looks for a chat once per 100 of
        // f_19797_, at an offset from m_19879_. With id 237 the slot is 37, and floorMod keeps
        // negative ids in 0..99. Hiding villagers and those with m_5448_ set are skipped.
        if (!(event.getEntity() instanceof Villager self) || self.m_9236_().f_46443_ || self.m_5803_() || self.m_5448_() != null || self.getPersistentData().m_128471_("dmz_civilian_hiding") || self.f_19797_ % 100 != Math.floorMod(self.m_19879_(), 100) || !(self.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // A villager past its cooldown still starts a chat only on a 1-in-6 roll.
        if (now < self.getPersistentData().m_128454_(NEXT_TALK) || self.m_217043_().m_188503_(6) != 0) return;
        // The partner must pass the same idle checks and be off cooldown within a box grown by 7
        // around the villager's block, and the closest by m_20280_ is chosen.
        Villager partner = level.m_6443_(Villager.class, new AABB(self.m_20183_()).m_82400_(7.0), other -> other != self && other.m_6084_() && !other.m_5803_() && other.m_5448_() == null && !other.getPersistentData().m_128471_("dmz_civilian_hiding") && now >= other.getPersistentData().m_128454_(NEXT_TALK)).stream().min(Comparator.comparingDouble(self::m_20280_)).orElse(null);
        // Only the villager with the lower UUID starts the conversation
        if (partner == null || self.m_20148_().compareTo(partner.m_20148_()) > 0) return;
        // Both villagers get the same next time, 1200 after now, so neither starts another chat
        // until then. The higher-UUID villager returned above without touching its cooldown, so a
        // lower one can still pick it.
        long next = now + 1200L; self.getPersistentData().m_128356_(NEXT_TALK, next); partner.getPersistentData().m_128356_(NEXT_TALK, next);
        self.getPersistentData().m_128359_("dmz_current_task", "Talking with " + partner.m_7755_().getString()); partner.getPersistentData().m_128359_("dmz_current_task", "Talking with " + self.m_7755_().getString());
        // Friendship rises by 5 in each direction before any line is spoken.
        NpcFriendshipData.add(self, partner, 5); NpcFriendshipData.add(partner, self, 5);
        if (NpcDialogueConfig.get().enabled) {
            // Names and jobs are read here; only the AI call runs off the server thread. Its lines
            // are handed back to the server thread, which falls back to the canned lines if needed.
            String selfName = self.m_7755_().getString(), partnerName = partner.m_7755_().getString();
            String selfJob = VillagerCivilizationData.getJob(self).displayName(), partnerJob = VillagerCivilizationData.getJob(partner).displayName();
            // If aiConversation throws, the future completes with that error, thenAccept never
            // runs and nothing is said, although the cooldown is already set. Two or three AI
            // lines are used as they are.
            java.util.concurrent.CompletableFuture.supplyAsync(() -> aiConversation(self, selfName, partnerName, selfJob, partnerJob)).thenAccept(lines -> level.m_7654_().execute(() -> schedule(level, self, partner, lines.size() >= 2 ? lines : conversation(self, partner).subList(0, 4))));
        } else {
            schedule(level, self, partner, conversation(self, partner));
        }
    }
    /**
     * Line i fires i*1200 milliseconds later on a wall-clock timer, not game time, and then runs
     * on the server thread. Four lines come at 0, 1.2, 2.4 and 3.6 seconds, with even indexes
     * spoken by self and odd ones by partner.
     */
    private static void schedule(ServerLevel level, Villager self, Villager partner, List<String> lines) { for (int i=0;i<lines.size();i++) { int index=i; java.util.concurrent.CompletableFuture.delayedExecutor(i * 1200L, java.util.concurrent.TimeUnit.MILLISECONDS).execute(() -> level.m_7654_().execute(() -> speak(level, self, partner, lines.get(index), index % 2 == 0))); } }

    private static List<String> aiConversation(Villager self, String selfName, String partnerName, String selfJob, String partnerJob) {
        String system = "You write friendly, natural Minecraft NPC dialogue. Never use roleplay actions, asterisks, quotes, or narration.";
        String prompt = "Write exactly four very short lines for two nearby villagers talking casually. " + selfName + " is a " + selfJob + "; " + partnerName + " is a " + partnerJob + ". Alternate speakers exactly as A:, B:, A:, B:. Use the names naturally. Keep it village-safe and under 90 characters per line.";
        String reply = com.example.villagerreplacer.api.NpcAiApi.reply(self, null, system, java.util.Collections.emptyList(), prompt);
        List<String> lines = new ArrayList<>();
        // Carriage returns become newlines, so \r\n and \n endings split the same way, with any
        // empty pieces dropped below.
        for (String raw : reply.replace('\r', '\n').split("\\n")) {
            // A leading A: or B: tag in any case is stripped, along with each asterisk-wrapped
            // span. "b: Sure *nods* thing" becomes "Sure  thing", keeping the inner double space.
            String line = raw.replaceFirst("(?i)^\\s*[AB]\\s*:\\s*", "").replaceAll("\\*[^*]*\\*", "").trim();
            // Blank lines and lines starting with either of these two phrases are dropped.
            if (!line.isBlank() && !line.startsWith("I tried to answer") && !line.startsWith("I couldn't reach")) lines.add(line);
            // At most four lines are kept, however long the reply is.
            if (lines.size() == 4) break;
        }
        // Fewer than two usable lines fall back, on the server thread, to the canned lines cut to
        // the first four; every canned list has at least four.
        return lines;
    }

    private static List<String> conversation(Villager self, Villager partner) {
        String selfName = self.m_7755_().getString(), partnerName = partner.m_7755_().getString();
        // A partner missing from self's friend list is treated as an Acquaintance.
        String status = NpcFriendshipData.all(self).stream().filter(f -> f.id().equals(partner.m_20148_())).findFirst().map(NpcFriendshipData.Friend::status).orElse("Acquaintance");
        // Topics 0 to 8 each give a fixed set. Only a 9 reaches the thug, friend, same-job and
        // general sets below, which are checked in that order.
        int topic = self.m_217043_().m_188503_(10);
        if (topic == 0) return List.of("Hey, " + partnerName + "!", "Oh, hi " + selfName + ".", "Beautiful weather today, isn't it?", "It is. Makes me want to explore beyond the village.");
        if (topic == 1) return List.of("Did you hear that noise last night?", "I did. I thought it might be a monster.", "Should we tell the guards?", "Already did. They're checking the walls today.");
        if (topic == 2) return List.of("Have you eaten yet?", "Not since this morning.", "Come with me. I saved some bread.", "Really? Thanks, " + selfName + ". I owe you one.");
        if (topic == 3) return List.of("I've been thinking about getting stronger.", "Then train with me tomorrow.", "You won't go easy on me, will you?", "Not a chance—but I'll help you back up.");
        if (topic == 4) return List.of("Hi!", "Hi.", "...That's all?", "I was trying to sound mysterious.", "It needs work.", "I knew you were going to say that.");
        if (topic == 5) return List.of("Where would you go if you could travel anywhere?", "Somewhere quiet, with mountains and a clear sky.", "I'd choose a city full of strange food.", "Then we'd better visit both someday.");
        if (topic == 6) return List.of("Something feels different around here lately.", "Different in a good way or a bad way?", "I'm not sure yet. Everyone seems busier.", "Whatever happens, the village will face it together.");
        if (topic == 7) return List.of("Do you think people can really change?", "I think they can, if someone gives them a reason.", "Even a thug?", "Especially a thug. Just don't turn your back too quickly.");
        if (topic == 8) return List.of("Morning, " + partnerName + "! You look tired.", "I stayed up watching the stars.", "See anything interesting?", "A light crossed the sky faster than any bird. I wonder what it was.");
        // Being a thug takes priority over friendship status.
        if (VillagerCombatData.getType(self) == VillagerCombatType.THUG) return List.of("What are you looking at, " + partnerName + "?", "Easy. I was only passing by.", "Then keep moving.", "You don't have to act tough all the time.", "Maybe I like acting tough.", "Or maybe you need a real friend.", "Hmph. Don't push your luck.", "I'll take that as progress.");
        if ("Best Friend".equals(status) || "Close Friend".equals(status)) return List.of("Hello, my friend!", "Hi, " + selfName + "! It's good to see you.", "How have things been going?", "Pretty well. I've been keeping busy around here.", "Have you had enough food and rest?", "I have. Thanks for always checking on me.", "Of course. That's what friends are for.", "Let's catch up again soon!");
        String selfJob = VillagerCivilizationData.getJob(self).displayName(), partnerJob = VillagerCivilizationData.getJob(partner).displayName();
        // Matching jobs count only when the job is not Civilian.
        if (selfJob.equals(partnerJob) && !"Civilian".equals(selfJob)) return List.of("Hello, " + partnerName + ".", "Hi, " + selfName + "! How is the " + selfJob.toLowerCase() + " work going?", "It's been a busy day, but I'm making progress.", "Same here. We should help each other sometime.", "I'd like that.", "Good! We'll make the work easier together.");
        return List.of("Hello, " + partnerName + ".", "Hi, " + selfName + "!", "How is your day going?", "Good so far. Thanks for asking!", "Anything interesting happen lately?", "Nothing unusual, but I'm keeping my eyes open.", "Do you have plans for later?", "I might get some food, then visit the others.");
    }
    /**
     * Each line rechecks that its speaker is alive and that the pair is still within 100 by
     * m_20280_, and a skipped line does not stop the later ones. Players within 256 of the speaker
     * by the same measure receive the line, coloured aqua for self and light purple for partner.
     */
    private static void speak(ServerLevel level, Villager self, Villager partner, String text, boolean first) { Villager speaker=first?self:partner; if(!speaker.m_6084_()||self.m_20280_(partner)>100) return; Component line=Component.m_237113_(speaker.m_7755_().getString()+": ").m_130940_(first?ChatFormatting.AQUA:ChatFormatting.LIGHT_PURPLE).m_7220_(Component.m_237113_(text).m_130940_(first?ChatFormatting.AQUA:ChatFormatting.LIGHT_PURPLE)); for(ServerPlayer player:level.m_6907_()) if(player.m_20280_(speaker)<=256) player.m_213846_(line); }
    private NpcAmbientConversationEvents() {}
}
