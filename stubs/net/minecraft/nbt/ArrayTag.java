// Stand-in for Minecraft's int and long array NBT tags.
package net.minecraft.nbt;

import java.util.Arrays;

public final class ArrayTag implements Tag {
    final byte type;
    final long[] values;

    ArrayTag(byte type, long[] values) {
        this.type = type;
        this.values = values.clone();
    }

    @Override public byte m_7060_() { return type; }
    @Override public Tag m_6426_() { return new ArrayTag(type, values); }
    @Override public boolean equals(Object o) { return o instanceof ArrayTag a && a.type == type && Arrays.equals(a.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    /**
     * Plain list text, without the game's SNBT I; or L; prefix.
     */
    @Override public String toString() { return Arrays.toString(values); }
}
