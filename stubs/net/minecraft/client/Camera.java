// Stand-in for Minecraft's camera: where the view is (the local player's position).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Feet position here; the game's camera sits at eye height.
     */
    public Vec3 m_90583_() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? Vec3.f_82478_ : mc.f_91074_.m_20182_();
    }
}
