/*
 * Answers an NPC chat turn, either from a configured chat endpoint or from canned lines when the
 * service is disabled or the call fails. `reply` turns the system prompt, the stored history and
 * the new user line into a role/content message array. It POSTs that array once, with up to three
 * attempts, and reads the reply text in a shape that depends on `cfg.provider`. The text is then
 * passed through `clean`. Every failure path ends in `offlineReply`, whose `pick` helper makes the
 * same system prompt always get the same one of six voices.
 */
package com.example.villagerreplacer.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

public final class NpcDialogueService {
    /**
     * Shared by every call, so the 8-second connect timeout applies to all attempts; the
     * per-request timeout is set separately below.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

    /**
     * Returns a String in every case, with exceptions caught by the outer catch. Only a non-2xx
     * status produces a visible error text instead of the offline fallback.
     */
    public static String reply(String system, List<NpcDialogueMemory.Message> history, String user) {
        NpcDialogueConfig cfg = NpcDialogueConfig.get();
        if (!cfg.enabled) return offlineReply(system, user);
        try {
            JsonArray messages = new JsonArray();
            add(messages, "system", system);
            // History goes between the system prompt and the new user line, so the endpoint sees
            // the conversation in order with the current message last.
            for (NpcDialogueMemory.Message message : history) add(messages, message.role(), message.text());
            add(messages, "user", user);

            JsonObject body = new JsonObject();
            body.addProperty("model", cfg.model);
            body.add("messages", messages);
            // Only the "ollama" provider gets these extra fields: a single non-streamed body,
            // `keep_alive` -1, and a reply length cap of 220 under `options.num_predict`.
            if ("ollama".equalsIgnoreCase(cfg.provider)) {
                body.addProperty("stream", false);
                body.addProperty("keep_alive", -1);
                JsonObject options = new JsonObject();
                options.addProperty("num_predict", 220);
                body.add("options", options);
            }

            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(cfg.endpoint))
                .timeout(Duration.ofSeconds(Math.max(5, cfg.timeoutSeconds)))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            // The key is trimmed and sent as a Bearer token only when non-blank, so an empty key
            // sends no Authorization header at all.
            if (cfg.apiKey != null && !cfg.apiKey.isBlank()) request.header("Authorization", "Bearer " + cfg.apiKey.trim());
            HttpRequest built = request.build();
            // Up to three attempts with a short, growing pause between them.
            HttpResponse<String> response = null;
            Throwable last = null;
            // The loop stops at the first response of any status. Only thrown errors are retried:
            // the pause is 250 ms after the first failure and 500 ms after the second, and there
            // is no pause after the third.
            for (int attempt = 0; attempt < 3 && response == null; attempt++) {
                try { response = CLIENT.send(built, HttpResponse.BodyHandlers.ofString()); }
                catch (Throwable e) { last = e; if (attempt < 2) Thread.sleep(250L * (attempt + 1)); }
            }
            // This exception and any parse error below land in the outer catch and become the
            // offline fallback.
            if (response == null) throw new IllegalStateException("Ollama remained unavailable after three attempts", last);
            if (response.statusCode() / 100 != 2) {
                String detail = response.body() == null ? "" : response.body();
                // The body is cut to 180 characters so a long error page cannot flood the chat
                // line.
                if (detail.length() > 180) detail = detail.substring(0, 180);
                return "I couldn't reach my thoughts just now. (AI HTTP " + response.statusCode() + (detail.isBlank() ? "" : ": " + detail) + ")";
            }
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            String content = "";
            if ("ollama".equalsIgnoreCase(cfg.provider)) {
                // An "error" field in a 2xx Ollama body is treated as a failure. Content comes
                // from `message.content`, then from a top-level "response", and otherwise is
                // empty, which `clean` replaces with a default.
                if (json.has("error")) throw new IllegalStateException(json.get("error").getAsString());
                JsonObject msg = json.has("message") && json.get("message").isJsonObject() ? json.getAsJsonObject("message") : null;
                content = msg != null && msg.has("content") ? msg.get("content").getAsString() : json.has("response") ? json.get("response").getAsString() : "";
            } else {
                // For any other provider, `choices[0].message.content` must exist. A missing piece
                // throws and falls back to the offline reply.
                content = json.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
            }
            return clean(content);
        } catch (Throwable ignored) {
            // The fallback prefix is joined with an offline line, so the player still gets an
            // in-character answer.
            return "I tried to answer, but my AI connection is unavailable. " + offlineReply(system, user);
        }
    }

    private static void add(JsonArray array, String role, String content) {
        JsonObject item = new JsonObject(); item.addProperty("role", role); item.addProperty("content", content); array.add(item);
    }

    /**
     * Strips `*action*` spans, `<think>…</think>` blocks (case-insensitive, across lines) and
     * lines made only of dashes. It then collapses whitespace runs and caps the text at 1200
     * characters. Example: "*smiles* Hello  there" becomes "Hello there".
     */
    private static String clean(String value) {
        if (value == null || value.isBlank()) return "I don't know what to say yet.";
        String text = value.replaceAll("\\*[^*]*\\*", "").replaceAll("(?is)<think>.*?</think>", "").replaceAll("(?m)^\\s*[-–—]*\\s*$", "").replaceAll("\\s{2,}", " ").trim();
        if (text.isBlank()) text = "I don't know what to say yet.";
        return text.length() > 1200 ? text.substring(0, 1200) : text;
    }

    private static String offlineReply(String system, String message) {
        String q = message == null ? "" : message.toLowerCase();
        // Hashing the system prompt fixes one voice index from 0 to 5 per prompt. Checks run top
        // to bottom and the first keyword hit wins. For example, "hi there" matches the greeting
        // through "hi ".
        int voice = Math.floorMod(system.hashCode(), 6);
        if (q.contains("punched you") || q.contains("hit you")) return pick(voice, "Oi! What was that for?", "Hey! Keep your hands to yourself!", "Ow—why did you do that?", "Was that supposed to be funny?", "Back off!", "You've got one chance to explain that.");
        if (q.contains("called") && q.contains("name")) return pick(voice, "Yes? Did you need me?", "You called?", "That's my name. What's up?", "Hm? Were you looking for me?", "I'm listening.", "Right here—what is it?");
        if (q.contains("hello") || q.contains("hi ") || q.equals("hi")) return pick(voice, "Hello. It's good to see you.", "Hey there! How's your day going?", "Oh, hi. Need anything?", "Greetings! I hope the village is treating you well.", "Hi! I was just thinking about training.", "Well, look who showed up. Hello!");
        if (q.contains("father") || q.contains("family")) return "Family is important to me. I remember those who protect me.";
        if (q.contains("fight") || q.contains("train")) return "I can train, grow stronger, and defend the people I care about.";
        if (q.contains("follow")) return "Give me the follow command and I'll stay close.";
        if (q.contains("who are you") || q.contains("your name")) return "I'm still learning who I am through what happens here.";
        return pick(voice, "I hear you. Give me a moment to think about that.", "That's interesting. Tell me a little more.", "Hm... I hadn't looked at it that way before.", "You always bring me unusual things to think about.", "I understand. What do you want to do next?", "All right, I'm listening—keep going.");
    }
    /**
     * `floorMod` keeps the index within range for any int and any list length; with six lines the
     * voice maps directly.
     */
    private static String pick(int value, String... lines) { return lines[Math.floorMod(value, lines.length)]; }
    private NpcDialogueService() {}
}
