// Stand-in for Minecraft's GUI drawing: draws nothing, but keeps the strings drawn so what a screen shows can be read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> strings = new ArrayList<>();

    public List<String> strings() { return strings; }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
    }

    public int m_280137_(Font font, String text, int x, int y, int color) {
        strings.add(text);
        return x + font.m_92895_(text);
    }
}
