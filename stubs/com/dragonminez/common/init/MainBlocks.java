// Stand-in for DragonMineZ's blocks: its seven Earth and seven Namek dragon balls.
package com.dragonminez.common.init;

import java.util.List;
import java.util.stream.IntStream;

import com.dragonminez.common.init.block.custom.DragonBallBlock;
import com.dragonminez.common.init.block.custom.DragonBallType;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MainBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "dragonminez");
    public static final List<RegistryObject<Block>> DRAGON_BALLS = balls("", "earth");
    public static final List<RegistryObject<Block>> NAMEK_DRAGON_BALLS = balls("_namek", "namek");

    private static List<RegistryObject<Block>> balls(String suffix, String set) {
        return IntStream.rangeClosed(1, 7)
                .mapToObj(i -> BLOCKS.register("dball" + i + suffix, () -> (Block) new DragonBallBlock(
                        BlockBehaviour.Properties.m_284310_(), DragonBallType.values()[i - 1], set)))
                .toList();
    }

    private MainBlocks() {
    }
}
