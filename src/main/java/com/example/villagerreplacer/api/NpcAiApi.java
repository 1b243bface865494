/*
 * Routes NPC dialogue through pluggable parts kept in static registries. reply prefixes nothing
 * but appends each contributor's text to the system prompt and snapshots the request. It then asks
 * the active provider, or NpcDialogueService when none is set, and replaces failures or blank
 * output with fixed lines. Every listener is told the final text. The registries use concurrent
 * collections because requestReply runs reply off the calling thread.
 */
package com.example.villagerreplacer.api;

import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Public API for swapping or adding NPC intelligence. Register a {@link NpcAiProvider}
 * to replace the default dialogue service, or a {@link ContextContributor} to append
 * extra context to the system prompt.
 */
public final class NpcAiApi {
    /**
     * ConcurrentHashMap gives no iteration order, so the order of contributor text in the prompt
     * is not defined.
     */
    private static final Map<ResourceLocation, NpcAiProvider> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, ContextContributor> CONTEXT = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<ResponseListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Null selects the default dialogue service.
     */
    private static volatile ResourceLocation activeProvider;

    private NpcAiApi() {}

    public static void registerProvider(ResourceLocation id, NpcAiProvider provider) {
        if (id == null || provider == null) throw new IllegalArgumentException("AI provider id and implementation are required");
        PROVIDERS.put(id, provider);
    }

    public static void unregisterProvider(ResourceLocation id) {
        PROVIDERS.remove(id);
        // Unregistering the active provider reverts to the default service.
        if (id != null && id.equals(activeProvider)) activeProvider = null;
    }

    /** Select the default dialogue service by passing null. Otherwise the ID must be registered. */
    public static boolean setActiveProvider(ResourceLocation id) {
        // An unknown id returns false and leaves the current choice unchanged.
        if (id != null && !PROVIDERS.containsKey(id)) return false;
        activeProvider = id;
        return true;
    }

    public static ResourceLocation getActiveProvider() { return activeProvider; }

    public static void registerContextContributor(ResourceLocation id, ContextContributor contributor) {
        if (id == null || contributor == null) throw new IllegalArgumentException("Context contributor id and implementation are required");
        CONTEXT.put(id, contributor);
    }

    public static void unregisterContextContributor(ResourceLocation id) { CONTEXT.remove(id); }

    public static void addResponseListener(ResponseListener listener) {
        // addIfAbsent means a listener added twice is still called once per reply.
        if (listener != null) LISTENERS.addIfAbsent(listener);
    }

    public static void removeResponseListener(ResponseListener listener) { LISTENERS.remove(listener); }

    /** Request a reply asynchronously; the returned future completes on the common fork-join pool. */
    public static CompletableFuture<String> requestReply(Villager npc, ServerPlayer player,
            String systemPrompt, List<NpcAiMessage> history, String message) {
        return CompletableFuture.supplyAsync(() -> reply(npc, player, systemPrompt, history, message));
    }

    /** Blocking variant of {@link #requestReply}. */
    public static String reply(Villager npc, ServerPlayer player, String systemPrompt,
            List<NpcAiMessage> history, String message) {
        String prompt = addContext(npc, player, systemPrompt);
        // List.copyOf throws on a null history or null elements, and this happens before the try
        // below, so history must be non-null. The copy also keeps later changes by the caller out
        // of the request.
        var request = new NpcAiRequest(npc, player, prompt, List.copyOf(history), message);
        // The volatile field is read once, so one value drives the choice. If that id was
        // unregistered in between, get returns null and the default service is used.
        ResourceLocation active = activeProvider;
        var provider = active == null ? null : PROVIDERS.get(active);
        String response;
        try {
            // The default service receives the context-extended prompt and the history converted
            // to NpcDialogueMemory.Message; a provider receives the whole request instead.
            response = provider == null ? NpcDialogueService.reply(prompt,
                    history.stream().map(entry -> new NpcDialogueMemory.Message(entry.role(), entry.content())).toList(),
                    message) : provider.reply(request);
        } catch (Exception e) {
            // Any exception from either path becomes this fixed line, and listeners still receive
            // it.
            response = "My thoughts are unavailable right now.";
        }
        if (response == null || response.isBlank()) response = "I don't know what to say yet.";
        // A RuntimeException from one listener is swallowed so the rest are still called.
        for (var listener : LISTENERS) { try { listener.onResponse(request, response); } catch (RuntimeException ignored) {} }
        return response;
    }

    private static String addContext(Villager npc, ServerPlayer player, String original) {
        // A null prompt starts empty. Each non-blank extra is trimmed and joined with one space,
        // so an empty prompt plus "Ask about ore. " gives " Ask about ore.".
        var result = new StringBuilder(original == null ? "" : original);
        for (var contributor : CONTEXT.values()) {
            try {
                String extra = contributor.context(npc, player);
                if (extra != null && !extra.isBlank()) result.append(' ').append(extra.trim());
            } catch (RuntimeException ignored) {
                // A failing contributor is skipped.
            }
        }
        return result.toString();
    }

    @FunctionalInterface public interface ContextContributor {
        String context(Villager npc, ServerPlayer player);
    }
    @FunctionalInterface public interface ResponseListener {
        void onResponse(NpcAiRequest request, String response);
    }
}
