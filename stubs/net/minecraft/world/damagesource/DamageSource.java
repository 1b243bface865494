// Stand-in for Minecraft's damage source: a type, the entity that dealt the blow and the one behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageType type() { return type; }
    /**
     * Compares the type object by identity, whereas vanilla's is takes a damage type key or tag.
     */
    public boolean is(DamageType other) { return type == other; }
    public Entity m_7639_() { return causingEntity; }
    public Entity getEntity() { return m_7639_(); }
    public Entity m_7640_() { return directEntity; }
    public Entity getDirectEntity() { return m_7640_(); }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
