// Stand-in for Minecraft's spawn reasons.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, BREEDING, SPAWN_EGG, COMMAND, EVENT, STRUCTURE, MOB_SUMMONED
}
