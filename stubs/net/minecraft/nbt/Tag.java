// Stand-in for Minecraft's NBT tag: the common type of the plain in-memory tags below.
package net.minecraft.nbt;

public interface Tag {
    int TAG_STRING = 8;

    byte m_7060_();

    Tag m_6426_();

    default Tag copy() { return m_6426_(); }

    default String m_7916_() {
        return toString();
    }
}
