package com.example.villagerreplacer.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/** A screen about one NPC, opened from another screen; closing it returns there. */
abstract class NpcSubScreen extends Screen {
    protected final Screen parent;
    protected final int entityId;

    protected NpcSubScreen(Component title, Screen parent, int entityId) {
        super(title);
        this.parent = parent;
        this.entityId = entityId;
    }

    /** The client's copy of the NPC, or null once it has left the client world. */
    protected Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        // Looked up on every call rather than held, so the screen keeps no reference to the
        // entity.
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        return entity instanceof Villager villager ? villager : null;
    }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }

    @Override
    public boolean m_7043_() { return false; }
}
