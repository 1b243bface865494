// Stand-in for Minecraft's font: 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;

    /**
     * Every character counts 6 here, where the game's font measures each glyph.
     */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }
    public int width(String text) { return m_92895_(text); }

    /** Word-wraps the text into lines no wider than maxWidth (a word longer than a line stands alone). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && m_92895_(line + " " + word) > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
