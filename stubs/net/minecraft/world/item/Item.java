// Stand-in for Minecraft's item, with the hooks the mod overrides.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements net.minecraft.world.level.ItemLike {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        int maxStackSize = 64;
        FoodProperties food;

        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        public Properties stacksTo(int size) { return m_41487_(size); }
        public Properties m_41489_(FoodProperties food) { this.food = food; return this; }
        public Properties food(FoodProperties food) { return m_41489_(food); }
    }

    @Override public Item m_5456_() { return this; }
    public int m_41459_() { return properties.maxStackSize; }
    public FoodProperties m_41473_() { return properties.food; }
    public boolean m_41472_() { return properties.food != null; }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return m_41473_(); }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /**
     * Returns pass even for food, where the game starts eating and returns consume.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(user.m_21120_(hand));
    }

    /** Eating food shrinks the stack; it heals nobody (only a player's hunger, not kept here, is fed). */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (m_41472_()) stack.m_41774_(1);
        return stack;
    }

    public int m_8105_(ItemStack stack) { return m_41472_() ? 32 : 0; }

    /**
     * A literal registry path, where the game gives a translatable name.
     */
    public Component m_7626_(ItemStack stack) {
        var id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237113_(id == null ? getClass().getSimpleName() : id.m_135815_());
    }

    @Override
    public String toString() {
        var id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
