// Stand-in for Minecraft's look control: turns the mob's head and body toward a point as it ticks.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * The turn limits are ignored and only yaw is set; the game turns head and pitch by at most
     * these degrees per tick.
     */
    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        setLookAt(entity.m_20185_(), entity.m_146892_().f_82480_, entity.m_20189_());
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        looking = true;
    }

    public void tick() {
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.m_20185_();
        double dz = wantedZ - mob.m_20189_();
        if (dx * dx + dz * dz < 1e-6) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        mob.m_146922_(yaw);
        mob.f_20885_ = yaw;
        mob.f_20883_ = yaw;
    }
}
