/*
 * Block item for one dragon ball of a fixed star count, stacking to 1, whose display name is a
 * custom name from the stack tag key "VillagerReplacerBallName" or else "Player Dragon Ball",
 * followed by the star count.
 */
package com.example.villagerreplacer.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class PlayerDragonBallItem extends BlockItem {
    private final int star;

    public PlayerDragonBallItem(Block block, int star) {
        super(block, new Item.Properties().m_41487_(1));
        this.star = star;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String name = stack.m_41784_().m_128461_("VillagerReplacerBallName");
        // For example, with no stored name and star 4, this reads "Player Dragon Ball (4 Star)".
        return Component.m_237113_((name.isBlank() ? "Player Dragon Ball" : name) + " (" + star + " Star)");
    }
}
