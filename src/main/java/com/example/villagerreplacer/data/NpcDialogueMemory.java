package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * What a villager remembers of its chat with each player: a list of role/text lines per player
 * UUID under dmz_dialogue_memory, keeping the newest NpcDialogueConfig.memoryMessages.
 */
public final class NpcDialogueMemory {
    public static final String MEMORY = "dmz_dialogue_memory";

    public record Message(String role, String text) {}

    private NpcDialogueMemory() {}

    /** Oldest first; empty when the villager has not talked with this player. */
    public static List<Message> get(Villager villager, UUID player) {
        List<Message> messages = new ArrayList<>();
        // 10 is the NBT compound type, so only compound lines are read. A player with no entry
        // gives an empty list.
        ListTag list = villager.getPersistentData().m_128469_(MEMORY).m_128437_(player.toString(), 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag line = list.m_128728_(i);
            messages.add(new Message(line.m_128461_("Role"), line.m_128461_("Text")));
        }
        return messages;
    }

    public static void add(Villager villager, UUID player, String role, String text) {
        CompoundTag memory = villager.getPersistentData().m_128469_(MEMORY);
        ListTag list = memory.m_128437_(player.toString(), 10);
        CompoundTag line = new CompoundTag();
        line.m_128359_("Role", role == null ? "" : role);
        line.m_128359_("Text", text == null ? "" : text);
        list.add(line);
        // Example: with memoryMessages 20, the 21st line drops the oldest. A negative setting
        // counts as 0, which keeps nothing, not even the line just added.
        int keep = Math.max(0, NpcDialogueConfig.get().memoryMessages);
        while (list.size() > keep) list.remove(0);
        // Both the list and the memory tag are put back so they are stored even when they were
        // just created.
        memory.m_128365_(player.toString(), list);
        villager.getPersistentData().m_128365_(MEMORY, memory);
    }
}
