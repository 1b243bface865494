// Stand-in for Minecraft's list NBT tag: a plain list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Takes mixed element types, unlike the game's list, which rejects an element of another type.
 */
public final class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte m_7060_() { return 9; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : this) copy.add(tag.m_6426_());
        return copy;
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public CompoundTag getCompound(int index) {
        return m_128728_(index);
    }

    public String m_128778_(int index) {
        return index >= 0 && index < size() ? get(index).m_7916_() : "";
    }

    public String getString(int index) {
        return m_128778_(index);
    }

    public int m_128763_(int index) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.value.intValue() : 0;
    }
}
