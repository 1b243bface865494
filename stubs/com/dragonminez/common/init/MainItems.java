// Stand-in for DragonMineZ's items: the dragon balls as block items, under their block ids, and the Giglamish chestplate.
package com.dragonminez.common.init;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MainItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "dragonminez");
    public static final List<RegistryObject<Item>> DRAGON_BALLS = Stream.concat(MainBlocks.DRAGON_BALLS.stream(), MainBlocks.NAMEK_DRAGON_BALLS.stream())
            .map(block -> ITEMS.register(block.getId().m_135815_(), () -> (Item) new BlockItem(block.get(), new Item.Properties())))
            .toList();
    /** The Giglamish armour's chestplate, worn by kings. */
    public static final RegistryObject<Item> GIGLAMISH_CHESTPLATE = ITEMS.register("giglamish_armor_chestplate", () -> new Item(new Item.Properties().m_41487_(1)));

    private MainItems() {
    }
}
