/*
 * Shows a small menu for one NPC, identified by entity id, with CHAT opening NpcChatScreen and
 * BACK returning to the parent screen. The NPC is looked up again on every frame in the client
 * level and titled "NPC" when that id is not a loaded Villager.
 */
package com.example.villagerreplacer.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class NpcTalkMenuScreen extends Screen {
    private final Screen parent;
    private final int entityId;

    /**
     * Only the id is stored, so a villager that unloads or dies simply falls back to the "NPC"
     * title.
     */
    public NpcTalkMenuScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Talk"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        int x = this.f_96543_ / 2 - 80;
        int y = this.f_96544_ / 2 - 10;
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CHAT"), b -> openChat()).bounds(x, y, 160, 22).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> m_7379_()).bounds(x, y + 30, 160, 20).build());
    }

    private void openChat() {
        // Passes on this menu's parent rather than the menu itself.
        Minecraft.m_91087_().m_91152_(new NpcChatScreen(parent, entityId));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, this.f_96543_, this.f_96544_);
        int w = 360;
        int h = 150;
        int x = (this.f_96543_ - w) / 2;
        int y = (this.f_96544_ - h) / 2;
        NpcGuiTheme.section(g, x, y, w, h, -11146753);
        Villager npc = villager();
        // Uses "NPC" when the entity is missing or is not a Villager.
        String name = npc == null ? "NPC" : npc.m_7755_().getString();
        g.m_280137_(this.f_96547_, "TALK TO " + name.toUpperCase(), this.f_96543_ / 2, y + 18, -11702);
        g.m_280137_(this.f_96547_, "CHAT opens the NPC conversation window.", this.f_96543_ / 2, y + 39, -4591617);
        g.m_280137_(this.f_96547_, "Write a message, then press CHAT or Enter.", this.f_96543_ / 2, y + 52, -6576201);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private Villager villager() {
        // Returns null when there is no client level, for example while disconnected.
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return entity instanceof Villager villager ? villager : null;
    }

    @Override
    public void m_7379_() {
        // Closing switches straight to the parent screen instead of just dismissing this one.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
