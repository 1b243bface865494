// Stand-in for Forge's item-use events.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;

    public LivingEntityUseItemEvent(LivingEntity entity, ItemStack item) {
        super(entity);
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    /** Posted when the use is over, with the stack as it was used and what is left in hand. */
    public static class Finish extends LivingEntityUseItemEvent {
        private ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, ItemStack result) {
            super(entity, item);
            this.result = result;
        }

        public ItemStack getResultStack() { return result; }
        public void setResultStack(ItemStack value) { result = value; }
    }
}
