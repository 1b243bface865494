// Stand-in for Minecraft's item stack: an item, a count and an optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /**
     * A stack of Items.AIR with a positive count is not empty here, unlike in the game.
     */
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public Item getItem() { return m_41720_(); }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public int getCount() { return m_41613_(); }
    public void m_41764_(int value) { count = value; }
    public void setCount(int value) { m_41764_(value); }
    public void m_41774_(int n) { m_41764_(count - n); }
    public void shrink(int n) { m_41774_(n); }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void grow(int n) { m_41769_(n); }
    public int m_41741_() { return item == null ? 64 : item.m_41459_(); }
    public int getMaxStackSize() { return m_41741_(); }

    /**
     * An empty stack matches no item here, while in the game it counts as Items.AIR.
     */
    public boolean m_150930_(Item other) { return !m_41619_() && item == other; }
    public boolean is(Item other) { return m_150930_(other); }
    public boolean m_204117_(TagKey<Item> tag) { return !m_41619_() && tag.contains(item); }
    public boolean is(TagKey<Item> tag) { return m_204117_(tag); }

    public boolean m_41782_() { return tag != null && !tag.m_128456_(); }
    public boolean hasTag() { return m_41782_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag getTag() { return m_41783_(); }
    public void m_41751_(CompoundTag value) { tag = value; }
    public void setTag(CompoundTag value) { m_41751_(value); }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag getOrCreateTag() { return m_41784_(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack copy() { return m_41777_(); }

    public ItemStack m_255036_(int n) {
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.m_41764_(n);
        return copy;
    }

    public ItemStack copyWithCount(int n) { return m_255036_(n); }

    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        // The name is read as plain text; the game stores and parses it as JSON text.
        if (display != null && display.m_128441_("Name")) return Component.m_237113_(display.m_128461_("Name"));
        return m_41619_() ? Component.m_237113_("Air") : item.m_7626_(this);
    }

    public Component getHoverName() { return m_41786_(); }

    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        // Writes the plain string, not the JSON text the game writes.
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    public ItemStack setHoverName(Component name) { return m_41714_(name); }

    public FoodProperties getFoodProperties(LivingEntity entity) { return m_41619_() ? null : item.getFoodProperties(this, entity); }
    public boolean m_41614_() { return !m_41619_() && item.m_41472_(); }
    public boolean isEdible() { return m_41614_(); }
    public int m_41779_() { return m_41619_() ? 0 : item.m_8105_(this); }
    public int getUseDuration() { return m_41779_(); }
    public ItemStack m_41671_(Level level, LivingEntity entity) { return m_41619_() ? this : item.m_5922_(this, level, entity); }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = m_41619_() ? new ResourceLocation("air") : ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", String.valueOf(id));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public CompoundTag save(CompoundTag out) { return m_41739_(out); }

    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    public static ItemStack of(CompoundTag in) { return m_41712_(in); }

    @Override public String toString() { return m_41613_() + " " + (item == null ? "air" : item.toString()); }
}
