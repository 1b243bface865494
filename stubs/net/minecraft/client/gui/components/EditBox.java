// Stand-in for Minecraft's text field: holds its text (up to a max length, through an optional filter); typing edits it while focused.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component hint) {
        super(x, y, width, height, hint);
        this.font = font;
    }

    public String m_94155_() { return value; }
    public String getValue() { return m_94155_(); }

    public void m_94144_(String text) {
        // The text is cut to the max length before the filter tests it; the game's field tests the
        // uncut text first and also notifies a responder, which this stub has none of.
        String cut = text == null ? "" : text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (filter.test(cut)) value = cut;
    }

    public void setValue(String text) { m_94144_(text); }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
    }

    public void m_94153_(Predicate<String> test) { filter = test; }

    @Override
    public void onClick(double mouseX, double mouseY) { setFocused(true); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || !f_93623_ || c < ' ' || c == 127) return false;
        // Typed characters always go at the end and backspace removes the last one; the game's
        // field edits at its cursor, which this stub does not keep.
        String next = value + c;
        if (next.length() <= maxLength && filter.test(next)) value = next;
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!isFocused() || !f_93623_) return false;
        if (key == 259 && !value.isEmpty()) {
            String next = value.substring(0, value.length() - 1);
            if (filter.test(next)) value = next;
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + width, m_252907_() + height, 0xFF000000);
        g.m_280488_(font, value, m_252754_() + 4, m_252907_() + (height - 8) / 2, 0xFFE0E0E0);
    }
}
