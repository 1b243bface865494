// Stand-in for Minecraft's potion helpers: the potion of a stack is its "Potion" tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public final class PotionUtils {
    private PotionUtils() {
    }

    public static Potion m_43579_(ItemStack stack) {
        return stack.m_41782_() ? Potion.byName(stack.m_41783_().m_128461_("Potion")) : Potions.EMPTY;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", potion.name());
        return stack;
    }
}
