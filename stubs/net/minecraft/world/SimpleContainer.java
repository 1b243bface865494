// Stand-in for Minecraft's simple container: a fixed row of stacks that merges what is added.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }
    /**
     * Neither clamps the count to the stack's limit nor signals a change, as vanilla setItem does;
     * null is stored as the empty stack, where vanilla's list throws.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.f_41583_ : stack; }

    /** Merges the stack into matching stacks, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < items.length && !rest.m_41619_(); i++) {
            ItemStack here = items[i];
            if (here.m_41619_() || here.m_41720_() != rest.m_41720_() || !java.util.Objects.equals(here.m_41783_(), rest.m_41783_())) continue;
            int moved = Math.min(rest.m_41613_(), here.m_41741_() - here.m_41613_());
            if (moved <= 0) continue;
            here.m_41769_(moved);
            rest.m_41774_(moved);
        }
        for (int i = 0; i < items.length && !rest.m_41619_(); i++) {
            if (!items[i].m_41619_()) continue;
            items[i] = rest;
            rest = ItemStack.f_41583_;
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    public ItemStack addItem(ItemStack stack) { return m_19173_(stack); }

    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack stack : items) if (!stack.m_41619_()) list.add(stack.m_41739_(new CompoundTag()));
        return list;
    }

    public void m_7797_(ListTag list) {
        Arrays.fill(items, ItemStack.f_41583_);
        for (Tag tag : list) if (tag instanceof CompoundTag c) {
            ItemStack stack = ItemStack.m_41712_(c);
            if (!stack.m_41619_()) m_19173_(stack);
        }
    }
}
