// Stand-in for Minecraft's explosion: every non-air block within the radius and every entity within twice
// the radius is affected; ExplosionEvent.Detonate may trim both lists, then the blocks break and living
// entities take the game's falloff damage (no exposure check, no fire, no drops).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private static final DamageType EXPLOSION = new DamageType("explosion");

    private final Level level;
    private final Entity source;
    private final Vec3 position;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.position = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 getPosition() { return position; }
    public Entity m_253049_() { return source; }

    /** The living entity behind the blast: the source itself when it is living. */
    public Entity getIndirectSourceEntity() { return source instanceof LivingEntity ? source : null; }

    public List<BlockPos> getToBlow() { return toBlow; }

    public void explode() {
        BlockPos center = BlockPos.m_274446_(position);
        int r = (int) Math.ceil(radius);
        for (BlockPos pos : BlockPos.m_121976_(center.m_123341_() - r, center.m_123342_() - r, center.m_123343_() - r,
                center.m_123341_() + r, center.m_123342_() + r, center.m_123343_() + r)) {
            if (Vec3.m_82512_(pos).m_82554_(position) <= radius && !level.m_8055_(pos).m_60795_()) toBlow.add(pos.m_7949_());
        }
        double reach = radius * 2.0;
        List<Entity> entities = level.m_6443_(Entity.class, new AABB(position.f_82479_ - reach, position.f_82480_ - reach, position.f_82481_ - reach,
                position.f_82479_ + reach, position.f_82480_ + reach, position.f_82481_ + reach), e -> e != source);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        for (BlockPos pos : toBlow) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        DamageSource damage = new DamageSource(EXPLOSION, source, getIndirectSourceEntity());
        for (Entity e : entities) {
            double impact = 1.0 - e.m_20182_().m_82554_(position) / reach;
            // Only living entities are hurt, the damage is not cut to a whole number, and nothing
            // is knocked back; Minecraft does all three.
            if (impact > 0 && e instanceof LivingEntity living) living.m_6469_(damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
    }
}
