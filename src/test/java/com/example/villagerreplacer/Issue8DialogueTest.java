/*
 * Tests NPC dialogue against a local HTTP chat server started for each test: the chat screen and
 * the history it sends, the fixed lines used when AI is disabled or failing, replies to punches,
 * idle villagers talking to each other, and the NpcAiApi providers, context contributors and
 * listeners. setUp saves the AI chat config and rewrites it to point at the server's port;
 * tearDown restores it, and writeConfig moves the file's modified time forward so each rewrite is
 * picked up. Replies come back asynchronously, so checks poll with await, which ticks the server
 * and sleeps between checks. Each test spawns its own villagers near x 8000, recorded in spawned
 * so they can be removed.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.client.gui.NpcChatScreen;
import com.example.villagerreplacer.client.gui.NpcTalkMenuScreen;
import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.loading.FMLPaths;
import ollama.StandInChatServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 8: chat with an NPC, offline and error lines, punch reactions, ambient talk and the AI API. */
class Issue8DialogueTest {
    /**
     * Base x for this class's player and villagers, away from the positions other test classes
     * use.
     */
    private static final int X = 8000;
    /**
     * Modified time last given to the config file; it persists across calls so every write gets a
     * later time.
     */
    private static long stamp;

    private final List<Villager> spawned = new ArrayList<>();
    private StandInChatServer ai;
    private String savedConfig;

    static Path configFile() {
        return FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_ai_chat.json");
    }

    /** Writes the AI chat config with a fresh timestamp, so NpcDialogueConfig reloads it. */
    static void writeConfig(String json) throws Exception {
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), json);
        // Rounds the current time down to whole seconds but keeps it at least one second past the
        // previous stamp; for example, two writes in the same second get t and t + 1000, so each
        // write has its own later time.
        stamp = Math.max(System.currentTimeMillis() / 1000 * 1000, stamp + 1000);
        Files.setLastModifiedTime(configFile(), FileTime.fromMillis(stamp));
    }

    void pointAt(String endpoint, boolean enabled) throws Exception {
        // Memory defaults to 12 messages.
        pointAt(endpoint, enabled, 12);
    }

    void pointAt(String endpoint, boolean enabled, int memory) throws Exception {
        // Only enabled, endpoint and memoryMessages vary between tests; the other fields are
        // fixed.
        writeConfig("{\"configVersion\":3,\"enabled\":" + enabled + ",\"provider\":\"ollama\",\"endpoint\":\"" + endpoint
                + "\",\"model\":\"stand-in\",\"timeoutSeconds\":5,\"memoryMessages\":" + memory + "}");
    }

    /**
     * URL on the loopback address at the port the local server listens on.
     */
    String endpoint(String path) { return "http://127.0.0.1:" + ai.port() + path; }

    @BeforeEach
    void setUp() throws Exception {
        // Villagers left by other tests would chat through this test's AI server; only this test's NPCs talk here.
        for (var level : TestHost.server().m_129785_()) level.entities().stream().filter(e -> e instanceof Villager).forEach(e -> e.m_146870_());
        // The config is loaded before the file is read so the file is there to save for tearDown.
        NpcDialogueConfig.get();
        savedConfig = Files.readString(configFile());
        // Port 0 lets the server take any free port, which endpoint reads back through port().
        ai = new StandInChatServer(0);
        pointAt(endpoint("/api/chat"), true);
        TestHost.player().m_8999_(TestHost.player().m_284548_(), X + 0.5, 64, 0.5, 0f, 0f);
    }

    @AfterEach
    void tearDown() throws Exception {
        // The server closes before the saved config returns, and later tests start with no screen
        // and none of these villagers.
        ai.close();
        writeConfig(savedConfig);
        Minecraft.m_91087_().m_91152_(null);
        spawned.forEach(Villager::m_146870_);
        // Punching villagers records crimes and starts an arrest; later tests start from a clean record.
        TestHost.command("/dmzdb noto reset Dev");
        TestHost.player().m_8999_(TestHost.player().m_284548_(), 0.5, 64, 0.5, 0f, 0f);
        TestHost.tick(1);
    }

    Villager villager(String name, double x, double z) {
        // Creates a named villager at (x, 64, z), records it in spawned and ticks once before
        // returning it.
        Villager v = new Villager(EntityType.VILLAGER, TestHost.player().m_284548_());
        v.m_7678_(x, 64, z, 0f, 0f);
        v.m_6593_(net.minecraft.network.chat.Component.m_237113_(name));
        TestHost.player().m_284548_().m_7967_(v);
        spawned.add(v);
        TestHost.tick(1);
        return v;
    }

    /** Ticks (the AI reply comes back through server.execute) until the condition holds, at most ~10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a tick and a 20 ms sleep give the bound of about 10 seconds; the condition
        // is checked once more after the loop so a timeout fails with "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            TestHost.tick(1);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static void press(String label) {
        // Presses the first button whose label matches exactly, and throws if there is none.
        Minecraft.m_91087_().f_91080_.m_6702_().stream()
                .filter(w -> w instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();
    }

    static void type(String text) {
        // Sends each character to the current screen as typed input.
        for (char c : text.toCharArray()) Minecraft.m_91087_().f_91080_.charTyped(c, 0);
    }

    static List<String> screenText() {
        return Minecraft.m_91087_().render(0, 0).strings();
    }

    static List<String> shown() {
        return Minecraft.m_91087_().f_91074_.shown();
    }

    @Test
    void chatScreenSendsTwoMessagesAndTheSecondCarriesTheFirstExchange() throws Exception {
        Villager npc = villager("Kaya", X + 2.5, 0.5);
        Minecraft mc = Minecraft.m_91087_();
        // The talk menu opens with no parent and the NPC's entity id; closing later returns to
        // that null parent.
        mc.m_91152_(new NpcTalkMenuScreen(null, npc.m_19879_()));
        press("CHAT");
        assertTrue(mc.f_91080_ instanceof NpcChatScreen);

        // CHAT with an empty box sends nothing; the three ticks give a wrongly sent request time
        // to reach the server.
        press("CHAT");
        TestHost.tick(3);
        assertEquals(0, ai.requests().size(), "an empty message is not sent");

        type("hello there");
        // Key code 257 is Enter in GLFW, which sends the typed line.
        mc.f_91080_.keyPressed(257, 0, 0);
        // The server's reply counts the messages before the last one: the first request holds the
        // system prompt and the user line, so 1; the second holds system, user, assistant and
        // user, so 3.
        String first = "Kaya: You said \"hello there\" after 1 earlier messages.";
        await(() -> screenText().contains(first));

        type("how is the harvest");
        Button chat = (Button) mc.f_91080_.m_6702_().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals("CHAT")).findFirst().orElseThrow();
        mc.f_91080_.mouseClicked(chat.m_252754_() + 1, chat.m_252907_() + 1, 0); // a click leaves the focus in the box
        await(() -> screenText().contains("Kaya: You said \"how is the harvest\" after 3 earlier messages."));
        type("bye");
        // "bye" was typed but never sent, so it shows only as text in the box.
        List<String> screen = screenText();
        assertTrue(screen.containsAll(List.of("CHAT WITH KAYA", "You: hello there", first, "You: how is the harvest", "bye")), screen.toString());

        var history = ai.requests().get(1).getAsJsonArray("messages");
        assertEquals("system", history.get(0).getAsJsonObject().get("role").getAsString());
        assertTrue(history.get(0).getAsJsonObject().get("content").getAsString().startsWith("You are Kaya,"));
        // substring(6) drops the six-character speaker prefix, leaving the reply as it is stored
        // in the history.
        assertEquals(List.of("user:hello there", "assistant:" + first.substring(6), "user:how is the harvest"),
                history.asList().subList(1, 4).stream().map(m -> ((JsonObject) m).get("role").getAsString() + ":" + ((JsonObject) m).get("content").getAsString()).toList());

        // Key code 256 is Escape in GLFW.
        mc.f_91080_.keyPressed(256, 0, 0);
        assertNull(mc.f_91080_, "closing returns to the parent");
    }

    /** Sends a chat line the way NpcChatScreen does, without a screen open: the reply shows in chat. */
    String say(Villager npc, String text) throws InterruptedException {
        // Returns the first line shown after the send; any later lines are ignored.
        int before = shown().size();
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(npc.m_19879_(), text));
        await(() -> shown().size() > before);
        return shown().get(before);
    }

    @Test
    void offlineDisabledAndHttpErrorLines() throws Exception {
        Villager npc = villager("Rolo", X + 2.5, 4.5);
        String family = "Rolo: Family is important to me. I remember those who protect me.";
        // With AI disabled the NPC answers with a fixed line chosen by the message's topic.
        pointAt(endpoint("/api/chat"), false);
        assertEquals(family, say(npc, "tell me about your family"));

        pointAt(endpoint("/api/missing"), true);
        // A wrong path draws an error line that carries the HTTP status.
        assertTrue(say(npc, "tell me about your family").startsWith("Rolo: I couldn't reach my thoughts just now. (AI HTTP 404"));

        int port = ai.port();
        ai.close();
        // Once the server is closed nothing listens on its port, so the connection fails and the
        // fallback adds the same topic line, minus its speaker prefix, after the apology.
        pointAt("http://127.0.0.1:" + port + "/api/chat", true);
        assertEquals("Rolo: I tried to answer, but my AI connection is unavailable. " + family.substring(6),
                say(npc, "tell me about your family"));
        // None of these sends was recorded as a chat request by the server.
        assertEquals(0, ai.requests().size());
    }

    @Test
    void punchLowersHeartsAndTheNpcAnswersOncePer60Ticks() throws Exception {
        Villager npc = villager("Brak", X + 3.5, 8.5);
        ServerPlayer player = TestHost.player();
        player.m_8999_(player.m_284548_(), X + 0.5, 64, 8.5, 0f, 0f);
        String answer = "Brak: You said \"The player just punched you and dealt ";
        int before = shown().size();
        npc.m_6469_(npc.m_269291_().m_269333_(player), 1f);
        npc.m_6469_(npc.m_269291_().m_269333_(player), 1f);
        // Two hits leave the relationship at −10, and one more hit later brings it to −20.
        assertEquals(-10, NpcRelationshipData.get(npc, player.m_20148_()));
        await(() -> shown().size() > before);
        assertTrue(shown().get(before).startsWith(answer), shown().get(before));

        TestHost.tick(60);
        // After 60 more ticks there is still only one answer, so the second punch went unanswered.
        assertEquals(before + 1, shown().size(), "the second punch within 60 ticks gets no answer");
        npc.m_6469_(npc.m_269291_().m_269333_(player), 1f);
        assertEquals(-20, NpcRelationshipData.get(npc, player.m_20148_()));
        await(() -> shown().size() > before + 1);
        assertTrue(shown().get(before + 1).startsWith(answer), shown().get(before + 1));
        // Only two punches reached the AI: the first and the one after the wait.
        assertEquals(2, ai.requests().size());
    }

    @Test
    void twoIdleVillagersTalkWithAiLinesAndBecomeFriends() throws Exception {
        // The reply is a four-line exchange labelled A and B, which the pair of villagers speak in
        // turn.
        ai.answer(request -> "A: Nice day.\nB: *smiles* It is.\nA: Train later?\nB: Sure.");
        Villager ana = villager("Ana", X + 3.5, 16.5);
        Villager bo = villager("Bo", X + 6.5, 16.5);
        ServerPlayer player = TestHost.player();
        player.m_8999_(player.m_284548_(), X + 0.5, 64, 16.5, 0f, 0f);
        // Ticks for at most 6000 ticks until the first friendship forms, rather than waiting on a
        // fixed delay.
        for (int i = 0; i < 6000 && NpcFriendshipData.all(ana).isEmpty(); i++) TestHost.tick(1);
        assertEquals(List.of(bo.m_20148_() + ":5:Acquaintance"), NpcFriendshipData.all(ana).stream().map(f -> f.id() + ":" + f.points() + ":" + f.status()).toList());
        assertEquals(List.of(ana.m_20148_() + ":5:Acquaintance"), NpcFriendshipData.all(bo).stream().map(f -> f.id() + ":" + f.points() + ":" + f.status()).toList());
        // The villager with the lower UUID speaks the A lines, so names are matched to lines by
        // comparing UUIDs.
        Villager first = ana.m_20148_().compareTo(bo.m_20148_()) < 0 ? ana : bo;
        Villager second = first == ana ? bo : ana;
        String a = first.m_7755_().getString(), b = second.m_7755_().getString();
        await(() -> player.messages().contains(b + ": Sure."));
        List<String> said = player.messages().stream().filter(m -> m.startsWith(a + ": ") || m.startsWith(b + ": ")).toList();
        // B's first line is said without its "*smiles*" action span.
        assertEquals(List.of(a + ": Nice day.", b + ": It is.", a + ": Train later?", b + ": Sure."), said);
    }

    @Test
    void aiApiProviderContextListenerAndFailures() throws Exception {
        Villager npc = villager("Mira", X + 2.5, 24.5);
        var ctx = ResourceLocation.fromNamespaceAndPath("issue8", "ctx");
        var echo = ResourceLocation.fromNamespaceAndPath("issue8", "echo");
        var broken = ResourceLocation.fromNamespaceAndPath("issue8", "broken");
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Villagers elsewhere in the shared world may talk meanwhile; only Mira's replies count here.
        NpcAiApi.ResponseListener listener = (request, response) -> { if (request.npc() == npc) heard.add(request.message() + "=" + response); };
        try {
            // Memory is limited to 3 messages for this test.
            pointAt(endpoint("/api/chat"), true, 3);
            NpcAiApi.registerContextContributor(ctx, (v, p) -> " " + v.m_7755_().getString() + " loves noodles. ");
            NpcAiApi.addResponseListener(listener);
            assertEquals("Mira: You said \"hi\" after 1 earlier messages.", say(npc, "hi"));
            // The contributor's text is appended to the system prompt without its padding spaces,
            // right after the built-in instruction.
            assertTrue(ai.requests().get(0).getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString()
                    .endsWith("Do not claim to be an AI. Mira loves noodles."));

            // Activating an id with no provider registered is refused.
            assertFalse(NpcAiApi.setActiveProvider(echo), "an unregistered id is refused");
            NpcAiApi.registerProvider(echo, request -> "*follows you* Heard " + request.message() + " after "
                    + request.history().size() + (request.systemPrompt().contains("noodles") ? ", noodles" : ""));
            assertTrue(NpcAiApi.setActiveProvider(echo));
            assertEquals("Mira: *follows you* Heard again after 2, noodles", say(npc, "again"));
            // The "*follows you*" action in the reply sets the dmz_following tag.
            assertTrue(npc.getPersistentData().m_128471_("dmz_following"), "the reply's action is acted out");
            // With memoryMessages 3 the stored lines are the newest three: the reply to "hi", the
            // user's "again" and its reply.
            assertEquals(List.of("assistant", "user", "assistant"), NpcDialogueMemory.get(npc, TestHost.player().m_20148_())
                    .stream().map(NpcDialogueMemory.Message::role).toList(), "memory keeps the newest memoryMessages lines");

            NpcAiApi.registerProvider(broken, request -> { throw new IllegalStateException("down"); });
            assertTrue(NpcAiApi.setActiveProvider(broken));
            // A provider that throws yields a fixed unavailable line instead of an error.
            assertEquals("Mira: My thoughts are unavailable right now.", say(npc, "hello?"));
            // Only the first message reached the HTTP server; the registered providers handled the
            // other two.
            assertEquals(1, ai.requests().size(), "the providers answered instead of the service");
            assertEquals(List.of("hi=You said \"hi\" after 1 earlier messages.", "again=*follows you* Heard again after 2, noodles",
                    "hello?=My thoughts are unavailable right now."), heard);
        } finally {
            // Every registration is undone even on failure, so later tests use the built-in
            // service with no extra context or listener.
            NpcAiApi.setActiveProvider(null);
            NpcAiApi.unregisterProvider(echo);
            NpcAiApi.unregisterProvider(broken);
            NpcAiApi.unregisterContextContributor(ctx);
            NpcAiApi.removeResponseListener(listener);
        }
        // The built-in service hands the reply on cleaned of *action* spans; its own words are acted out.
        ai.answer(request -> "Sure, I will follow you.");
        Villager nia = villager("Nia", X + 2.5, 28.5);
        // The second villager receives the server's plain reply under its own name.
        assertEquals("Nia: Sure, I will follow you.", say(nia, "come with me"));
        // The reply's words alone are enough to set the follow tag.
        assertTrue(nia.getPersistentData().m_128471_("dmz_following"));
    }
}
