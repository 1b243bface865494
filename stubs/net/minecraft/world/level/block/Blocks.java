// Stand-in for Minecraft's vanilla blocks: the few the mod and the host use, registered under "minecraft"
// with their tags; a block that drops itself gets a BlockItem of the same id.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    public static final Block AIR = f_50016_;
    /**
     * Stone and beacon get no item here, so getDrops gives them nothing; the game has items for
     * both.
     */
    public static final Block STONE = register("stone", new Block(Properties.m_284310_()));
    public static final Block f_50273_ = register("beacon", new Block(Properties.m_284310_()));
    public static final Block BEACON = f_50273_;
    public static final Block f_50677_ = register("structure_block", new StructureBlock(Properties.m_284310_()));
    public static final Block DIRT = withItem("dirt", new Block(Properties.m_284310_()));
    public static final Block GRASS_BLOCK = withItem("grass_block", new Block(Properties.m_284310_()));
    public static final Block OAK_LOG = withItem("oak_log", new Block(Properties.m_284310_()));
    public static final Block SPRUCE_LOG = withItem("spruce_log", new Block(Properties.m_284310_()));
    public static final Block BIRCH_LOG = withItem("birch_log", new Block(Properties.m_284310_()));
    public static final Block OAK_LEAVES = withItem("oak_leaves", new Block(Properties.m_284310_().m_60955_()));
    public static final Block SPRUCE_LEAVES = withItem("spruce_leaves", new Block(Properties.m_284310_().m_60955_()));
    public static final Block BIRCH_LEAVES = withItem("birch_leaves", new Block(Properties.m_284310_().m_60955_()));
    public static final Block OAK_SAPLING = withItem("oak_sapling", new Block(Properties.m_284310_().replaceable()));
    public static final Block SPRUCE_SAPLING = withItem("spruce_sapling", new Block(Properties.m_284310_().replaceable()));
    public static final Block BIRCH_SAPLING = withItem("birch_sapling", new Block(Properties.m_284310_().replaceable()));
    /**
     * Ladder and carpet have no collision box here; in the game both have thin ones.
     */
    public static final Block LADDER = withItem("ladder", new LadderBlock(Properties.m_284310_().m_60955_().noCollission()));
    public static final Block WHITE_CARPET = withItem("white_carpet", new CarpetBlock(Properties.m_284310_().noCollission()));

    static {
        BlockTags.DIRT.add(DIRT, GRASS_BLOCK);
        BlockTags.LOGS.add(OAK_LOG, SPRUCE_LOG, BIRCH_LOG);
        BlockTags.LEAVES.add(OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES);
    }

    private Blocks() {
    }

    public static <B extends Block> B register(String id, B block) {
        return ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
    }

    private static <B extends Block> B withItem(String id, B block) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), new BlockItem(block, new Item.Properties()));
        return register(id, block);
    }
}
