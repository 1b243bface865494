// Stand-in for Minecraft's vanilla blocks: the few the mod and the host use, registered under "minecraft".
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    public static final Block AIR = f_50016_;
    public static final Block STONE = register("stone", new Block(Properties.m_284310_()));
    public static final Block f_50273_ = register("beacon", new Block(Properties.m_284310_()));
    public static final Block BEACON = f_50273_;

    private Blocks() {
    }

    public static <B extends Block> B register(String id, B block) {
        return ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
    }
}
