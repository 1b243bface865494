/*
 * Holds the NPC chat settings from npc_ai_chat.json in the config folder, parsed by Gson into the
 * public fields. get hands out one shared instance and reloads it whenever the file's modification
 * time differs from the last one seen. load creates the folder, upgrades files below version 3,
 * and writes defaults when the file is missing or parses to null.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcDialogueConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_ai_chat.json");
    private static volatile NpcDialogueConfig instance;
    private static volatile long lastModified;

    // Reloads the config whenever the file on disk has changed.
    public static NpcDialogueConfig get() {
        try {
            // A missing file counts as time -1, so deleting the file after a load triggers a
            // reload that writes the defaults again.
            long modified = Files.exists(FILE) ? Files.getLastModifiedTime(FILE).toMillis() : -1;
            if (instance != null && modified != lastModified) synchronized (NpcDialogueConfig.class) { lastModified = modified; instance = load(); }
        } catch (Exception ignored) {}
        // Checked twice around the lock, so concurrent first calls load only once.
        if (instance == null) synchronized (NpcDialogueConfig.class) { if (instance == null) instance = load(); }
        return instance;
    }

    private static NpcDialogueConfig load() {
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                NpcDialogueConfig value = GSON.fromJson(Files.readString(FILE), NpcDialogueConfig.class);
                if (value != null) {
                    // Older files are bumped to version 3 and switched on when the provider is
                    // ollama. They are written back before the time is recorded, so the rewrite
                    // does not trigger another reload.
                    if (value.configVersion < 3) {
                        value.configVersion = 3;
                        if ("ollama".equalsIgnoreCase(value.provider)) value.enabled = true;
                        Files.writeString(FILE, GSON.toJson(value));
                    }
                    lastModified = Files.getLastModifiedTime(FILE).toMillis();
                    return value;
                }
            }
            NpcDialogueConfig defaults = new NpcDialogueConfig();
            Files.writeString(FILE, GSON.toJson(defaults));
            lastModified = Files.getLastModifiedTime(FILE).toMillis();
            return defaults;
        } catch (Exception ignored) { return new NpcDialogueConfig(); }
    }

    public int configVersion = 3;
    public boolean enabled = true;
    public String provider = "ollama", endpoint = "http://127.0.0.1:11434/api/chat", model = "llama3.2:3b", apiKey = "";
    public int timeoutSeconds = 25, memoryMessages = 12;

    private NpcDialogueConfig() {}
}
