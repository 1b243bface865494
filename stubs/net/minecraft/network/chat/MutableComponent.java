// Stand-in for Minecraft's mutable chat component.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * withStyle adds formats to this component's one mutable Style here, whereas Minecraft replaces it
 * with a new immutable Style; toString gives plain text.
 */
public class MutableComponent implements Component {
    private final String text;
    private final Style style = new Style();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style.formats().add(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) { return m_130940_(format); }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) { return m_130944_(formats); }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(Component sibling) { return m_7220_(sibling); }
    public MutableComponent m_130946_(String more) { return m_7220_(Component.m_237113_(more)); }
    public MutableComponent append(String more) { return m_130946_(more); }

    public List<Component> m_7360_() { return siblings; }

    @Override public Style m_7383_() { return style; }

    @Override
    public String getString() {
        StringBuilder all = new StringBuilder(text);
        for (Component c : siblings) all.append(c.getString());
        return all.toString();
    }

    @Override public String toString() { return getString(); }
}
