// Stand-in for Minecraft's numeric NBT tags: one class holds any number and remembers its type id.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    final byte type;
    final Number value;

    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    @Override public byte m_7060_() { return type; }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.type == type && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return String.valueOf(value); }
}
