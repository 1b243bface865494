/*
 * Lists the other online players from the client connection in pages of eight and sends a
 * GroupActionPacket with the "invite_player" action and the chosen player's UUID when an INVITE
 * button is pressed. Setup rebuilds the sorted list and one button per visible row, and render
 * draws the rows for the same page from the same list, so both must keep the page size of eight.
 * The page buttons change the page and call m_232761_, and closing returns to the parent screen.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.GroupActionPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public final class GroupPlayerInviteScreen extends Screen {

    private final Screen parent;
    /**
     * Rebuilt on every setup and read by render with the same page bounds.
     */
    private final List<PlayerInfo> players = new ArrayList<>();
    private int page;

    public GroupPlayerInviteScreen(Screen parent) {
        super(Component.m_237113_("Invite Players"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        players.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null) {
            players.addAll(mc.m_91403_().m_105142_());
            // Removes the local player by UUID, then sorts by name ignoring case so the rows keep
            // a stable order across rebuilds.
            if (mc.f_91074_ != null) players.removeIf(p -> p.m_105312_().getId().equals(mc.f_91074_.m_20148_()));
            players.sort(Comparator.comparing(p -> p.m_105312_().getName(), String.CASE_INSENSITIVE_ORDER));
        }
        int pw = Math.min(520, f_96543_ - 30);
        int x = (f_96543_ - pw) / 2;
        int y = Math.max(42, (f_96544_ - 300) / 2);
        int start = page * 8;
        int end = Math.min(players.size(), start + 8);
        // If the list has shrunk so the page lies past the end, e.g. page 2 with 10 players gives
        // start 16, the view resets to the first page.
        if (start >= players.size() && page > 0) {
            page = 0;
            start = 0;
            end = Math.min(players.size(), 8);
        }
        for (int i = start; i < end; i++) {
            PlayerInfo info = players.get(i);
            int row = i - start;
            // The 27-pixel row step matches render's spacing; render draws names 6 pixels lower
            // than y + 42, so each name lines up with its button.
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("INVITE"), b -> invite(info))
                .bounds(x + pw - 88, y + 42 + row * 27, 68, 20).build());
        }
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("<"), b -> { if (page > 0) { page--; m_232761_(); } })
            .bounds(x + 18, y + 264, 28, 20).build());
        // Next advances only when another page exists: with exactly 8 players, (0 + 1) * 8 < 8 is
        // false.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(">"), b -> { if ((page + 1) * 8 < players.size()) { page++; m_232761_(); } })
            .bounds(x + 50, y + 264, 28, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(x + pw - 78, y + 264, 60, 20).build());
    }

    private void invite(PlayerInfo info) {
        // Only the packet is sent; the list and page are left unchanged.
        NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket("invite_player", info.m_105312_().getId().toString(), 0, -1));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int pw = Math.min(520, f_96543_ - 30);
        int x = (f_96543_ - pw) / 2;
        int y = Math.max(42, (f_96544_ - 300) / 2);
        g.m_280509_(x, y, x + pw, y + 294, 0xD80A1628);
        g.m_280509_(x, y, x + pw, y + 2, 0xFF54E9FF);
        g.m_280509_(x, y + 292, x + pw, y + 294, 0xFF8D5CFF);
        g.m_280137_(f_96547_, "EMPIRE / INVITE PLAYERS", f_96543_ / 2, y + 12, 0xFF79EEFF);
        int start = page * 8;
        int end = Math.min(players.size(), start + 8);
        if (players.isEmpty()) g.m_280137_(f_96547_, "No other online players are available.", f_96543_ / 2, y + 80, 0xFFB8C8DA);
        for (int i = start; i < end; i++) {
            PlayerInfo info = players.get(i);
            int ry = y + 48 + (i - start) * 27;
            g.m_280509_(x + 16, ry - 5, x + pw - 102, ry + 17, 0x78213A55);
            g.m_280488_(f_96547_, info.m_105312_().getName(), x + 27, ry + 2, 0xFFFFFFFF);
        }
        // The page count rounds up, so 9 players give (9 + 7) / 8 = 2, and an empty list still
        // shows page 1 of 1.
        g.m_280488_(f_96547_, "PAGE " + (page + 1) + " / " + Math.max(1, (players.size() + 7) / 8), x + 90, y + 270, 0xFFB9A4FF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Both BACK and this override return to the parent screen rather than closing the screen
     * outright.
     */
    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }

    @Override
    public boolean m_7043_() { return false; }
}
