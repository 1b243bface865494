// Stand-in for Minecraft's rotation of a structure placement, clockwise seen from above.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90
}
