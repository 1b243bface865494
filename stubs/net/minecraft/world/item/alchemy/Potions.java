// Stand-in for Minecraft's vanilla potions: the ones the mod names. The mod fills its water-like bottle with
// f_43593_ and lets Namekians drink f_43599_ (water); both stand for water here.
package net.minecraft.world.item.alchemy;

public final class Potions {
    public static final Potion EMPTY = new Potion("empty");
    public static final Potion f_43599_ = new Potion("water");
    public static final Potion f_43593_ = f_43599_;

    private Potions() {
    }
}
