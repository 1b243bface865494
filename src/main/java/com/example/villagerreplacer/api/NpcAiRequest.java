package com.example.villagerreplacer.api;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** Snapshot of a request passed to providers and response listeners. */
public record NpcAiRequest(Villager npc, ServerPlayer player, String systemPrompt,
        List<NpcAiMessage> history, String message) {}
