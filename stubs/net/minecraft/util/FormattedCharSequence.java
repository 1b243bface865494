// Stand-in for Minecraft's formatted text line: the plain text it shows.
package net.minecraft.util;

public final class FormattedCharSequence {
    private final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }

    public String text() { return text; }

    @Override public String toString() { return text; }
}
