// Stand-in for Minecraft's damage source factory.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();

    /** The kill that nothing survives but a cancelled death. */
    public DamageSource m_269341_() { return new DamageSource(DamageTypes.GENERIC_KILL, null, null); }

    /** A melee blow from the mob (a player's blow counts as a player attack). */
    public DamageSource m_269333_(LivingEntity mob) {
        // Minecraft's mobAttack keeps the mob type for a player too.
        return new DamageSource(mob instanceof Player ? DamageTypes.PLAYER_ATTACK : DamageTypes.MOB_ATTACK, mob);
    }
}
