// Stand-in for Minecraft's advancement manager: loads data/<namespace>/advancements/<path>.json from the
// classpath when first asked for, keeping the criteria names of its "criteria" object.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<Advancement>> loaded = new ConcurrentHashMap<>();

    /** The advancement with this id, or null when no such file is on the classpath. */
    public Advancement m_136041_(ResourceLocation id) {
        // Loaded lazily from the classpath, a miss cached too; Minecraft loads every advancement
        // from data packs at reload.
        return loaded.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    private static Optional<Advancement> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        var in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return Optional.empty();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
            return Optional.of(new Advancement(id, criteria.keySet()));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad advancement file " + path, e);
        }
    }
}
