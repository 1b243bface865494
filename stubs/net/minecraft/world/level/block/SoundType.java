// Stand-in for Minecraft's block sound sets.
package net.minecraft.world.level.block;

/**
 * Holds only a name, no sounds.
 */
public final class SoundType {
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56744_ = new SoundType("glass");
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
