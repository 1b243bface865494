// Stand-in for Minecraft's block state: a block with no further properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() { return block; }
    public Block getBlock() { return m_60734_(); }
    public boolean m_60713_(Block other) { return block == other; }
    public boolean is(Block other) { return m_60713_(other); }
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(block); }
    public boolean is(TagKey<Block> tag) { return m_204336_(tag); }
    public boolean m_60795_() { return block.properties().air; }
    public boolean isAir() { return m_60795_(); }
    public boolean m_247087_() { return block.properties().replaceable; }
    public boolean canBeReplaced() { return m_247087_(); }
    public FluidState m_60819_() { return block.fluid(); }
    /**
     * Only a full cube when the block is solid, else empty, ignoring level and pos; Minecraft uses
     * the state's real shape there.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.properties().solid ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    @Override public String toString() { return "Block{" + block + "}"; }
}
