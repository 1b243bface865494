/*
 * Shows one text box prefilled with the NPC's current name, plus SAVE and BACK buttons. SAVE trims
 * the text and, if anything is left, sends it as a "rename_child" VillagerCommandPacket for
 * entityId. It then closes through the same call that BACK uses. The header reads the villager
 * again every frame, so it switches to "NPC is no longer available" once villager() returns null.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

/**
 * Lets a parent rename their child; SAVE sends the name to the server (command "rename_child"),
 * which checks the parent and resyncs the villager.
 */
public final class RenameChildScreen extends NpcSubScreen {
    private EditBox name;

    public RenameChildScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Name Child"), parent, entityId);
    }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 2 - 10;
        // Text already typed survives a rebuild: a later pass through m_7856_ reuses the old box's
        // value before replacing it. Only the first pass reads the villager, and it uses "" when
        // the villager is missing.
        String current = name != null ? name.m_94155_() : villager() == null ? "" : villager().m_7755_().getString();
        name = new EditBox(f_96547_, x, y, 200, 20, Component.m_237113_("Child name"));
        // Caps the box at 32 characters, so a name that is sent is at most 32 long after trimming.
        name.m_94199_(32);
        name.m_94144_(current);
        m_142416_(name);
        setFocused(name);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), b -> save()).bounds(x, y + 28, 96, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(x + 104, y + 28, 96, 20).build());
    }

    /** A blank name is not sent. */
    private void save() {
        String text = name.m_94155_().trim();
        // The screen also stays open, because the close call after the send is skipped.
        if (text.isEmpty()) return;
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "rename_child", text, ""));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        int y = f_96544_ / 2 - 60;
        NpcGuiTheme.section(g, f_96543_ / 2 - 130, y, 260, 120, -7536660);
        Villager npc = villager();
        g.m_280137_(f_96547_, "NAME CHILD", f_96543_ / 2, y + 12, -1507329);
        g.m_280137_(f_96547_, npc == null ? "NPC is no longer available" : "Current name: " + npc.m_7755_().getString(), f_96543_ / 2, y + 28, -6563374);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
