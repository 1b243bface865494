// Stand-in for Minecraft's local difficulty.
package net.minecraft.world;

/**
 * Holds no values, unlike Minecraft's, which reports the local and special difficulty.
 */
public class DifficultyInstance {
}
