// Stand-in for Minecraft's server chunk source: every chunk of the flat world is at hand.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk m_7131_(int x, int z) { return new LevelChunk(level, x, z); }
}
