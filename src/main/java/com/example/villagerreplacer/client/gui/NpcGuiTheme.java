package com.example.villagerreplacer.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Shared look of the mod's screens: a dark navy backdrop, cyan-outlined panels and flat buttons
 * that light up while hovered. Everything is plain fills and outlines, so no texture is needed.
 */
public final class NpcGuiTheme {
    /**
     * Colours are ARGB; the high byte is alpha, so fills below 0xFF let the world show through.
     */
    private static final int BACKDROP = 0xF0050B14;
    private static final int PANEL_FILL = 0xD80A1628;
    private static final int FRAME_FILL = 0xE407111D;
    private static final int CYAN = 0xFF55E9FF;
    private static final int VIOLET = 0xFFB75CFF;

    private NpcGuiTheme() {}

    public static Builder builder(Component label, Button.OnPress press) { return new Builder(label, press); }

    /** Fills the whole screen, with a cyan line along the top and a violet one along the bottom. */
    public static void background(GuiGraphics g, int width, int height) {
        g.m_280509_(0, 0, width, height, BACKDROP);
        g.m_280509_(0, 0, width, 1, 0x8855E9FF);
        // Fills from height - 1 to height, a one-pixel line.
        g.m_280509_(0, height - 1, width, height, 0x88B75CFF);
    }

    /** A card in the given accent colour: dark fill, accent outline and a 2-pixel accent bar on top. */
    public static void section(GuiGraphics g, int x, int y, int w, int h, int argb) {
        g.m_280509_(x, y, x + w, y + h, PANEL_FILL);
        g.m_280637_(x, y, w, h, argb);
        g.m_280509_(x, y, x + w, y + 2, argb);
    }

    /** The main frame of a screen: cyan outline with a violet one just inside it. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, FRAME_FILL);
        g.m_280637_(x, y, w, h, CYAN);
        // Inset 3 pixels. Math.max keeps the inner outline at least 1 pixel for frames under 7
        // pixels.
        g.m_280637_(x + 3, y + 3, Math.max(1, w - 6), Math.max(1, h - 6), VIOLET);
    }

    public static final class Builder {
        private final Component label;
        private final Button.OnPress press;
        private int x;
        private int y;
        /**
         * 150 by 20 at 0,0 unless bounds() is called.
         */
        private int w = 150;
        private int h = 20;

        private Builder(Component label, Button.OnPress press) {
            this.label = label;
            this.press = press;
        }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public ThemedButton build() { return new ThemedButton(x, y, w, h, label, press); }
    }

    /** Flat button: navy fill, cyan border and text; white border and brighter fill while hovered; greyed when inactive. */
    public static final class ThemedButton extends Button {
        private ThemedButton(int x, int y, int w, int h, Component label, Button.OnPress press) {
            super(x, y, w, h, label, press, Button.f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // lit needs both f_93623_ and m_198029_. When f_93623_ is false the greyed colours
            // apply whatever the hover.
            boolean lit = f_93623_ && m_198029_();
            int fill = !f_93623_ ? 0xA0101820 : lit ? 0xE02B4E73 : 0xC0102740;
            int border = !f_93623_ ? 0xFF3A4652 : lit ? 0xFFFFFFFF : CYAN;
            int text = !f_93623_ ? 0xFF6B7785 : lit ? 0xFFFFFFFF : 0xFF8FF5FF;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), fill);
            g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), border);
            // Text is centred and taken as 8 pixels tall: a 20-high button draws it 6 pixels down.
            g.m_280137_(Minecraft.m_91087_().f_91062_, getMessage().getString(), m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, text);
        }
    }
}
