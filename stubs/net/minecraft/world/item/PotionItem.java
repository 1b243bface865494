// Stand-in for Minecraft's potion item: using it starts drinking it, which takes 32 ticks.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Finishing a drink leaves the stack as it was, with no effects and no glass bottle.
 */
public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        user.m_6672_(hand);
        return InteractionResultHolder.m_19096_(user.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) { return 32; }
}
