// Stand-in for Minecraft's food properties.
package net.minecraft.world.food;

/**
 * Only nutrition is kept; saturation and effects are not.
 */
public final class FoodProperties {
    private final int nutrition;

    public FoodProperties(int nutrition) {
        this.nutrition = nutrition;
    }

    public int m_38744_() { return nutrition; }
}
