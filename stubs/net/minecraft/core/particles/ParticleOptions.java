// Stand-in for Minecraft's particle options: particles are shown by nobody here, so they keep nothing.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
