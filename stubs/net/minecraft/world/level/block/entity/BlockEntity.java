// Stand-in for Minecraft's block entity, with Forge's persistent data saved under "ForgeData".
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState state;
    protected Level level;
    private CompoundTag persistentData;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.m_7949_();
        this.state = state;
    }

    public BlockEntityType<?> m_58903_() { return type; }
    public BlockPos m_58899_() { return worldPosition; }
    public BlockPos getBlockPos() { return m_58899_(); }
    public BlockState m_58900_() { return state; }
    public BlockState getBlockState() { return m_58900_(); }
    public void setBlockState(BlockState value) { state = value; }
    public Level m_58904_() { return level; }
    public Level getLevel() { return m_58904_(); }
    public void setLevel(Level value) { level = value; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Only sets a flag here; the game also marks the chunk for saving and updates neighbouring
     * comparators.
     */
    public void m_6596_() { changed = true; }
    public void setChanged() { m_6596_(); }
    public boolean isChanged() { return changed; }

    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }

    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
    }

    public void load(CompoundTag tag) { m_142466_(tag); }

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag saveWithoutMetadata() { return m_187482_(); }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<?> m_58483_() { return null; }
}
