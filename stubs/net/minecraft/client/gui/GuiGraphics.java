// Stand-in for Minecraft's GUI drawing: draws nothing, but keeps the strings drawn (and the colours filled) so what a screen shows can be read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<String> strings = new ArrayList<>();
    private final List<Integer> fills = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public List<String> strings() { return strings; }
    public List<Integer> fills() { return fills; }

    public PoseStack m_280168_() { return pose; }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uWidth, int vHeight, int texW, int texH) {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(color);
    }

    public void m_280637_(int x, int y, int w, int h, int color) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280246_(float r, float g, float b, float a) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public int m_280137_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // A null string is recorded as empty and returns x here; the game's GuiGraphics draws
        // nothing and returns 0 for null.
        strings.add(text == null ? "" : text);
        return x + font.m_92895_(text);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /**
     * Tooltip lines are only recorded as strings at the same position; no tooltip box is drawn.
     */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) m_280056_(font, line.getString(), x, y, 0xFFFFFFFF, true);
    }
}
