// Stand-in for Minecraft's saved data: kept in memory per level, with a dirty flag.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { m_77760_(true); }
    public void setDirty() { m_77762_(); }
    public void m_77760_(boolean value) { dirty = value; }
    public boolean m_77764_() { return dirty; }
}
