package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** NPC gameplay rules, loaded from npc_gameplay.json. */
public final class NpcGameplayConfig {
    public static class Config {
        /** Whether an automated NPC may change ordinary blocks/lighting/entities. */
        public boolean allowNpcGriefing = false;
        /** Whether an automated NPC may use DMZ's high-risk destructive ki techniques. */
        public boolean allowNpcKiDestruction = false;
        /** How long notoriety lasts, in ticks. Re-applying attention refreshes this timer. */
        public int notorietyDurationTicks = 36_000;
    }
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_gameplay.json");
    private static Config cached;
    /**
     * Loads once per run and caches the result; later edits to the file need a restart.
     */
    public static Config get() {
        if (cached != null) return cached;
        cached = new Config();
        // On any I/O or parse error the defaults stay cached and nothing is reported.
        try {
            Files.createDirectories(FILE.getParent());
            // A missing file is written with the defaults, so users see every field.
            if (Files.exists(FILE)) { Config c = GSON.fromJson(Files.readString(FILE), Config.class); if (c != null) cached = c; }
            else Files.writeString(FILE, GSON.toJson(cached));
        } catch (Exception ignored) {}
        return cached;
    }
    private NpcGameplayConfig() {}
}
