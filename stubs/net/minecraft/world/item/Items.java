// Stand-in for Minecraft's vanilla items: the few the mod uses (an axe, seeds and flesh for its tool, tag and item id checks),
// and air, an empty stack's item, registered under "minecraft".
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_42476_ = register("golden_helmet", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42589_ = register("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().m_41487_(1)));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));

    static {
        ItemTags.f_279581_.add(WHEAT_SEEDS);
    }

    private Items() {
    }

    public static <I extends Item> I register(String id, I item) {
        return ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
    }
}
