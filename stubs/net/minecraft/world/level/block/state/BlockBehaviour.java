// Stand-in for Minecraft's block behaviour base and its properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        float strength;
        SoundType sound = SoundType.f_56742_;
        boolean occludes = true;
        boolean air;
        boolean replaceable;
        boolean solid = true;

        public static Properties m_284310_() { return new Properties(); }
        public static Properties of() { return m_284310_(); }

        public Properties m_60978_(float strength) { this.strength = strength; return this; }
        public Properties m_60918_(SoundType sound) { this.sound = sound; return this; }
        public Properties m_60955_() { occludes = false; return this; }
        public Properties air() { air = true; replaceable = true; solid = false; return this; }
        public Properties replaceable() { replaceable = true; solid = false; return this; }
        public Properties noCollission() { solid = false; return this; }
    }
}
