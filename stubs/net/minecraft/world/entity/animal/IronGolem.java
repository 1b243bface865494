// Stand-in for Minecraft's iron golem: walks to its target and strikes it hard once a second.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
    private int attackCooldown;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).setBaseValue(100);
        setHealth(100);
    }

    @Override protected float attackDamage() { return 15f; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (attackCooldown > 0) attackCooldown--;
        LivingEntity target = m_5448_();
        // Unlike Minecraft's iron golem, this one never picks a target by itself and has no goals;
        // it only chases and hits one set through m_6710_.
        if (target == null || m_9236_() == null || m_9236_().f_46443_ || isNoAi()) return;
        if (!target.m_6084_() || target.m_9236_() != m_9236_()) {
            m_6710_(null);
            return;
        }
        m_21573_().m_5624_(target, 1.0);
        if (attackCooldown == 0 && m_20280_(target) < 6.25) {
            m_7327_(target);
            attackCooldown = 20;
        }
    }
}
