// Stand-in for Minecraft's coloured dust particle; drawn by nobody, so it keeps nothing.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {
    }
}
