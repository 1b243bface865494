// Stand-in for Minecraft's carpet: a thin block mobs walk through here.
package net.minecraft.world.level.block;

public class CarpetBlock extends Block {
    public CarpetBlock(Properties properties) {
        super(properties);
    }
}
