// Stand-in for Minecraft's chat component: text with a style and appended parts.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style m_7383_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text == null ? "" : text);
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    static MutableComponent empty() {
        return m_237119_();
    }
}
