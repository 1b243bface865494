// Stand-in for Minecraft's chunk: a view of its level's block entities within one 16x16 column.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /**
     * Builds a fresh filtered map on each call, where Minecraft returns the chunk's own live map.
     */
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> inChunk = new HashMap<>();
        level.blockEntities().forEach((pos, be) -> {
            if (pos.m_123341_() >> 4 == x && pos.m_123343_() >> 4 == z) inChunk.put(pos, be);
        });
        return inChunk;
    }
}
