// Stand-in for Minecraft's ladder: a climbable block without a collision box.
package net.minecraft.world.level.block;

public class LadderBlock extends Block {
    public LadderBlock(Properties properties) {
        super(properties);
    }
}
