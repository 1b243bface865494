// Stand-in for Brigadier's string reader.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int value) { cursor = value; }
    public boolean canRead() { return cursor < string.length(); }
    public String getRemaining() { return string.substring(cursor); }

    /** Reads up to the next space. */
    public String readWord() {
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /**
     * Only the space character is skipped, while Brigadier's skipWhitespace skips any Java
     * whitespace.
     */
    public void skipSpaces() {
        while (canRead() && string.charAt(cursor) == ' ') cursor++;
    }
}
