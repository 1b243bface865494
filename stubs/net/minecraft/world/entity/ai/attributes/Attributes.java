// Stand-in for Minecraft's attributes that living entities carry.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0);
    /** Blocks a mob walks per tick at speed modifier 1. */
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.25);

    private Attributes() {
    }
}
