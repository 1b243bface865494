// Stand-in for Minecraft's block entity type. The valid-block set is the first Set field, as the mod's setup listener expects.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<StructureBlockEntity> STRUCTURE_BLOCK = ForgeRegistries.BLOCK_ENTITY_TYPES.register(
            new ResourceLocation("structure_block"), Builder.m_155273_(StructureBlockEntity::new, Blocks.f_50677_).m_58966_(null));

    private final Set<Block> validBlocks;
    private final BlockEntitySupplier<? extends T> factory;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }
    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }
    public boolean isValid(BlockState state) { return m_155262_(state); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        /**
         * The data fixer type is ignored here; the game keeps it on the built type.
         */
        public BlockEntityType<T> m_58966_(Object dataFixer) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
