// Stand-in for Minecraft's built-in damage types.
package net.minecraft.world.damagesource;

/**
 * Holds the types themselves, where vanilla holds registry keys.
 */
public final class DamageTypes {
    public static final DamageType FALL = new DamageType("fall");
    public static final DamageType GENERIC_KILL = new DamageType("genericKill");
    public static final DamageType MOB_ATTACK = new DamageType("mob");
    public static final DamageType PLAYER_ATTACK = new DamageType("player");

    private DamageTypes() {
    }
}
