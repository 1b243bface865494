// Stand-in for Minecraft's inventory screen's entity-preview helpers: they draw nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class InventoryScreen {
    /**
     * Draws nothing; the game renders the entity preview.
     */
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
    }

    public static void m_280432_(GuiGraphics g, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
    }
}
