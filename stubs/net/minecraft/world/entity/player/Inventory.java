// Stand-in for Minecraft's player inventory: 36 main slots, four armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int selected;

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    private List<ItemStack> part(int slot) {
        if (slot < f_35974_.size()) return f_35974_;
        return slot < f_35974_.size() + f_35975_.size() ? f_35975_ : f_35976_;
    }

    private int index(int slot) {
        if (slot < f_35974_.size()) return slot;
        return slot < f_35974_.size() + f_35975_.size() ? slot - f_35974_.size() : slot - f_35974_.size() - f_35975_.size();
    }

    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < m_6643_() ? part(slot).get(index(slot)) : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) { part(slot).set(index(slot), stack == null ? ItemStack.f_41583_ : stack); }

    /** Puts the stack into the main slots, merging first; true when all of it went in (the stack is emptied). */
    public boolean m_36054_(ItemStack stack) {
        // Unlike the game's add, this never tries the selected slot or off hand first when
        // merging; main slots are taken in order.
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack here = f_35974_.get(i);
            if (here.m_41619_() || here.m_41720_() != stack.m_41720_() || !java.util.Objects.equals(here.m_41783_(), stack.m_41783_())) continue;
            int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
            here.m_41769_(moved);
            stack.m_41774_(moved);
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            f_35974_.set(i, stack.m_41777_());
            stack.m_41764_(0);
        }
        return stack.m_41619_();
    }

    public boolean add(ItemStack stack) { return m_36054_(stack); }

    /** Each carried stack's inventoryTick (Item.m_6883_); selected only for the held main slot. */
    public void tick(Player player) {
        // Slot numbers run across all 41 slots, so armour and off hand get 36 to 40 where the game
        // numbers each part from 0.
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, player.m_9236_(), player, slot, slot == selected);
        }
    }
}
