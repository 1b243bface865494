/*
 * Creates the block and item deferred registers for "villager_replacer". It queues an egg block
 * with its block item, two rings, a radar item, and seven numbered dragon ball blocks with
 * matching items. Item suppliers fetch their blocks through RegistryObject.get, so they must run
 * after the blocks are registered. Ball items and ball blocks pair by position: star n's block
 * sits at index n-1 of PLAYER_DRAGON_BALLS.
 */
package com.example.villagerreplacer.registry;

import com.dragonminez.common.init.block.custom.DragonBallType;
import com.example.villagerreplacer.block.NamekianEggBlock;
import com.example.villagerreplacer.block.PlayerDragonBallBlock;
import com.example.villagerreplacer.item.OmnidimensionalDragonRadarItem;
import com.example.villagerreplacer.item.PlayerDragonBallItem;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Blocks and items registered by the mod. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "villager_replacer");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "villager_replacer");

    public static final RegistryObject<Block> NAMEKIAN_EGG =
            BLOCKS.register("namekian_egg", NamekianEggBlock::new);
    /**
     * This item shares the "namekian_egg" path with the block. Blocks and items live in separate
     * registries, so the repeated path causes no clash.
     */
    public static final RegistryObject<Item> NAMEKIAN_EGG_ITEM =
            ITEMS.register("namekian_egg", () -> new BlockItem(NAMEKIAN_EGG.get(), new Item.Properties()));
    public static final RegistryObject<Item> ENGAGEMENT_RING =
            ITEMS.register("engagement_ring", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WEDDING_RING =
            ITEMS.register("wedding_ring", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> OMNIDIMENSIONAL_DRAGON_RADAR =
            ITEMS.register("omnidimensional_dragon_radar", OmnidimensionalDragonRadarItem::new);

    /**
     * The list order must follow the star count, because PLAYER_DRAGON_BALL_ITEMS looks blocks up
     * by star minus one.
     */
    public static final List<RegistryObject<Block>> PLAYER_DRAGON_BALLS = List.of(
            ballBlock(1, DragonBallType.ONE_STAR),
            ballBlock(2, DragonBallType.TWO_STAR),
            ballBlock(3, DragonBallType.THREE_STAR),
            ballBlock(4, DragonBallType.FOUR_STAR),
            ballBlock(5, DragonBallType.FIVE_STAR),
            ballBlock(6, DragonBallType.SIX_STAR),
            ballBlock(7, DragonBallType.SEVEN_STAR));

    /**
     * rangeClosed(1, 7) yields 1 through 7. For i = 3 the item is named "player_dragon_ball_3" and
     * wraps the block at index 2, the three-star block. The upper bound is fixed, so it must
     * change along with the size of PLAYER_DRAGON_BALLS.
     */
    public static final List<RegistryObject<PlayerDragonBallItem>> PLAYER_DRAGON_BALL_ITEMS = IntStream.rangeClosed(1, 7)
            .mapToObj(i -> ITEMS.register("player_dragon_ball_" + i,
                    () -> new PlayerDragonBallItem(PLAYER_DRAGON_BALLS.get(i - 1).get(), i)))
            .toList();

    /**
     * The block's name comes from the star number and its DragonBallType is captured in the
     * supplier. The block is therefore built only when the register fires.
     */
    private static RegistryObject<Block> ballBlock(int star, DragonBallType type) {
        return BLOCKS.register("player_dragon_ball_" + star, () -> new PlayerDragonBallBlock(type));
    }

    private ModBlocks() {
    }
}
