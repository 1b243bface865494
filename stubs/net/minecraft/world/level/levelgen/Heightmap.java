// Stand-in for Minecraft's heightmap kinds; Level.m_6924_ works out the height by scanning the column.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
