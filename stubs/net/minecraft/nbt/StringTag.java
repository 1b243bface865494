// Stand-in for Minecraft's string NBT tag.
package net.minecraft.nbt;

/**
 * A null value gives an empty tag in this stub, whereas Minecraft throws.
 */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value == null ? "" : value);
    }

    public static StringTag valueOf(String value) {
        return m_129297_(value);
    }

    @Override public byte m_7060_() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    public String getAsString() { return value; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return '"' + value + '"'; }
}
