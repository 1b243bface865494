// Stand-in for Minecraft's player.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override public Component m_7755_() { return Component.m_237113_(name); }

    /** Shows a message in chat, or above the hotbar when overlay is true. */
    public void m_5661_(Component message, boolean overlay) {
    }

    public void displayClientMessage(Component message, boolean overlay) { m_5661_(message, overlay); }
}
