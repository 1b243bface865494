// Stand-in for Forge's teleporter: how an entity is placed in another level. One of a mod's own keeps the entity's position.
package net.minecraftforge.common.util;

public interface ITeleporter {
}
