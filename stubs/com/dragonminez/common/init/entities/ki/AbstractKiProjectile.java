// Stand-in for DragonMineZ's ki projectile: flies along its motion and hurts the first living entity it hits, then is gone;
// it also stops in a solid block, and one that may destroy blocks explodes where it stops (radius 1.5).
package com.dragonminez.common.init.entities.ki;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractKiProjectile extends Entity {
    private static final int LIFETIME = 100;
    /** DragonMineZ's own damage type for ki: the projectile deals the blow, its owner is behind it. */
    public static final DamageType KI = new DamageType("dragonminez.ki");

    private Entity owner;
    private float kiDamage = 1f;
    private boolean blockDestructionEnabled = true;

    protected AbstractKiProjectile(EntityType<? extends AbstractKiProjectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity value) { owner = value; }
    public float getKiDamage() { return kiDamage; }
    public void setKiDamage(float value) { kiDamage = value; }
    public boolean isBlockDestructionEnabled() { return blockDestructionEnabled; }
    public void setBlockDestructionEnabled(boolean value) { blockDestructionEnabled = value; }

    /** Sets the motion toward (x, y, z) at the given blocks per tick. */
    public void shoot(double x, double y, double z, float speed) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length > 0) setDeltaMovement(x / length * speed, y / length * speed, z / length * speed);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_() == null || m_9236_().m_5776_() || m_213877_()) return;
        List<LivingEntity> hits = m_9236_().getEntitiesOfClass(LivingEntity.class, m_20191_().m_82369_(m_20184_()),
                e -> e != owner && e.m_6084_());
        BlockPos here = m_20183_();
        boolean inBlock = !m_9236_().m_8055_(here).m_60812_(m_9236_(), here).m_83281_();
        if (!hits.isEmpty() || inBlock) {
            if (!hits.isEmpty()) hits.get(0).m_6469_(new DamageSource(KI, this, owner), kiDamage);
            if (blockDestructionEnabled) m_9236_().explode(this, m_20185_(), m_20186_(), m_20189_(), 1.5F);
            m_146870_();
        } else if (f_19797_ >= LIFETIME) {
            m_146870_();
        }
    }
}
