package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.npc.Villager;

/**
 * Conversation window with one NPC: the lines exchanged so far, a message box, and CHAT (or
 * Enter) to send. Replies arrive through receive() while this screen is open for that NPC.
 */
public final class NpcChatScreen extends NpcSubScreen {
    /**
     * Lines per NPC entity id, kept for the client session so reopening the window shows the
     * conversation so far; the oldest lines drop after MAX_LINES.
     */
    private static final Map<Integer, List<String>> TRANSCRIPTS = new ConcurrentHashMap<>();
    /**
     * Counted in transcript lines before wrapping; one long line can take several rows on screen.
     */
    private static final int MAX_LINES = 60;

    private EditBox message;
    private boolean waiting;

    public NpcChatScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Chat"), parent, entityId);
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 420 by 260 and keeps a 10-pixel margin on each side of smaller
        // windows.
        int w = panelWidth();
        int x = (this.f_96543_ - w) / 2;
        int bottom = panelY() + panelHeight();
        // Text typed before a resize is carried into the rebuilt box.
        String typed = message == null ? "" : message.m_94155_();
        // Leaves 136 pixels on the right for CHAT (64) and BACK (62) and the gaps between them.
        message = new EditBox(this.f_96547_, x + 12, bottom - 30, w - 24 - 136, 20, Component.m_237113_("Message"));
        // A message holds at most 256 characters.
        message.m_94199_(256);
        message.m_94144_(typed);
        m_142416_(message);
        setFocused(message);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CHAT"), b -> send()).bounds(x + w - 142, bottom - 30, 64, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(x + w - 74, bottom - 30, 62, 20).build());
    }

    private int panelWidth() { return Math.min(420, this.f_96543_ - 20); }
    private int panelHeight() { return Math.min(260, this.f_96544_ - 20); }
    private int panelY() { return (this.f_96544_ - panelHeight()) / 2; }

    /** Blank messages are not sent; otherwise the line joins the transcript and the box is cleared. */
    private void send() {
        String text = message.m_94155_().trim();
        // The trimmed text is what gets sent, so leading and trailing spaces never reach the
        // server.
        if (text.isEmpty()) return;
        append(entityId, "You: " + text);
        // The thinking line shows until receive() accepts a reply for this NPC.
        waiting = true;
        message.m_94144_("");
        setFocused(message);
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(entityId, text));
    }

    /**
     * Adds the NPC's reply when a chat window for that NPC is open; false otherwise, so the
     * caller can show it in chat instead.
     */
    public static boolean receive(int entityId, String npcName, String reply) {
        Minecraft mc = Minecraft.m_91087_();
        // A reply for another NPC, or while another screen is open, is refused here.
        if (mc == null || !(mc.f_91080_ instanceof NpcChatScreen chat) || chat.entityId != entityId) return false;
        append(entityId, npcName + ": " + reply);
        chat.waiting = false;
        return true;
    }

    private static void append(int entityId, String line) {
        // Each list is guarded by its own lock, the same one the render loop holds while reading
        // it.
        List<String> lines = TRANSCRIPTS.computeIfAbsent(entityId, id -> new ArrayList<>());
        synchronized (lines) {
            lines.add(line);
            while (lines.size() > MAX_LINES) lines.remove(0);
        }
    }

    /** A click focuses the widget clicked; after a button (CHAT) the focus goes back to the message box. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean clicked = super.mouseClicked(mouseX, mouseY, button);
        if (getFocused() instanceof Button) setFocused(message);
        return clicked;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Enter and keypad Enter send, like the CHAT button.
        if (key == 257 || key == 335) {
            send();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, this.f_96543_, this.f_96544_);
        int w = panelWidth();
        int h = panelHeight();
        int x = (this.f_96543_ - w) / 2;
        int y = panelY();
        NpcGuiTheme.section(g, x, y, w, h, -11146753);
        Villager npc = villager();
        String name = npc == null ? "NPC" : npc.m_7755_().getString();
        g.m_280137_(this.f_96547_, "CHAT WITH " + name.toUpperCase(), this.f_96543_ / 2, y + 10, -11702);

        // Wraps every line to the panel, then shows as many of the newest as fit above the box.
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        // With no transcript yet, List.of() stands in and is only read.
        List<String> lines = TRANSCRIPTS.getOrDefault(entityId, List.of());
        synchronized (lines) {
            for (String line : lines) wrapped.addAll(this.f_96547_.m_92923_(Component.m_237113_(line), w - 24));
        }
        // The thinking line takes a row, so it can push the oldest visible line off.
        if (waiting) wrapped.add(new FormattedCharSequence(name + " is thinking..."));
        int top = y + 26;
        // Rows are 10 pixels high, with 26 reserved above for the title and 38 below for the box:
        // a 260-high panel fits 19 rows.
        int rows = Math.max(0, (h - 26 - 38) / 10);
        if (wrapped.isEmpty()) {
            g.m_280137_(this.f_96547_, "Say something to " + name + ".", this.f_96543_ / 2, top + 4, -6576201);
        }
        // Starts so that the newest row is drawn last; older rows fall off the top.
        int first = Math.max(0, wrapped.size() - rows);
        for (int i = first; i < wrapped.size(); i++) {
            g.m_280649_(this.f_96547_, wrapped.get(i), x + 12, top + (i - first) * 10, 0xFFF1F4F8, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
