// Stand-in for Minecraft's container: numbered slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();
    ItemStack m_8020_(int slot);
    void m_6836_(int slot, ItemStack stack);

    default int getContainerSize() { return m_6643_(); }
    default ItemStack getItem(int slot) { return m_8020_(slot); }
}
