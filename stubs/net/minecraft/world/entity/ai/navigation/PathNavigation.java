// Stand-in for Minecraft's path navigation: walks the mob toward a position, or up to an entity, in a
// straight line, a step per tick at its movement speed times the speed asked for; done on arrival.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** How close a mob walks up to an entity it follows. */
    private static final double REACH = 1.0;
    private final Mob mob;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always true here; Minecraft's navigation returns false when no path can be found.
     */
    public boolean m_5624_(Entity entity, double speedModifier) {
        targetEntity = entity;
        targetPos = null;
        speed = speedModifier;
        return true;
    }

    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        targetPos = new Vec3(x, y, z);
        targetEntity = null;
        speed = speedModifier;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) { return m_26519_(x, y, z, speedModifier); }

    public void m_26573_() {
        targetPos = null;
        targetEntity = null;
    }

    public boolean m_26571_() { return targetPos == null && targetEntity == null; }

    public BlockPos m_26567_() {
        if (targetEntity != null) return targetEntity.m_20183_();
        return targetPos == null ? null : BlockPos.containing(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
    }

    /** One step, run from the mob's tick. */
    public void tick() {
        if (targetEntity != null && (targetEntity.m_213877_() || targetEntity.m_9236_() != mob.m_9236_())) targetEntity = null;
        if (m_26571_()) return;
        Vec3 goal = targetEntity != null ? targetEntity.m_20182_() : targetPos;
        double stopAt = targetEntity != null ? REACH : 0.0;
        Vec3 offset = goal.m_82546_(mob.m_20182_());
        double distance = offset.m_82553_();
        if (distance <= stopAt) {
            m_26573_();
            return;
        }
        double step = Math.min(distance - stopAt, mob.m_21051_(Attributes.f_22279_).m_22135_() * speed);
        Vec3 next = mob.m_20182_().m_82549_(offset.m_82490_(step / distance));
        mob.m_146922_((float) Math.toDegrees(Math.atan2(-offset.f_82479_, offset.f_82481_)));
        // Moves in a straight line, through blocks; Minecraft's navigation follows a computed path
        // around obstacles.
        mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        if (step >= distance - stopAt) m_26573_();
    }
}
