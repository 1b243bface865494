// Stand-in for Minecraft's NBT tag: the common type of the plain in-memory tags below.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();

    default String m_7916_() {
        return toString();
    }
}
