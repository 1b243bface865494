// Stand-in for Minecraft's living entity: health (its maximum follows the MAX_HEALTH attribute), what it
// holds and wears, effects, item use, sleep, and hurting and dying with Forge's events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    public float f_20883_;
    public float f_20885_;
    private LivingEntity lastHurtByMob;
    private InteractionHand usedHand;
    private int useItemRemaining;
    private BlockPos sleepingPos;
    public InteractionHand swingingArm;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.put(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_));
        attributes.put(Attributes.f_22279_, new AttributeInstance(Attributes.f_22279_));
        health = m_21233_();
    }

    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    public void m_21153_(float value) { health = Math.max(0f, Math.min(value, m_21233_())); }
    public void setHealth(float value) { m_21153_(value); }
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }
    public float getMaxHealth() { return m_21233_(); }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }
    /**
     * No LivingHealEvent is posted before healing, unlike Forge, whose heal lets listeners change
     * or cancel the amount.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public void heal(float amount) { m_5634_(amount); }

    public boolean m_6162_() { return false; }
    public boolean isBaby() { return m_6162_(); }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return m_6844_(slot); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { m_8061_(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack getOffhandItem() { return m_21206_(); }
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    public ItemStack getItemInHand(InteractionHand hand) { return m_21120_(hand); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { m_21008_(hand, stack); }

    /**
     * Any effect of the same kind is replaced and true is always returned, while the game merges
     * the two instances and can refuse the effect.
     */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }
    public Collection<MobEffectInstance> m_21220_() { return List.copyOf(effects.values()); }

    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; }

    public void m_6674_(InteractionHand hand) {
        swingingArm = hand;
        swingTime = 6;
    }

    public void swing(InteractionHand hand) { m_6674_(hand); }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        usedHand = hand;
        useItemRemaining = stack.m_41779_();
    }

    public boolean m_6117_() { return usedHand != null; }
    public void m_5810_() { usedHand = null; useItemRemaining = 0; }

    public void startSleeping(BlockPos pos) { sleepingPos = pos.m_7949_(); }
    public boolean m_5803_() { return sleepingPos != null; }
    public void m_5796_() { sleepingPos = null; }

    /** Sight is blocked by any block with a collision shape between the two pairs of eyes. */
    public boolean m_142582_(Entity other) {
        Level level = m_9236_();
        if (level == null || other.m_9236_() != level) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        double distance = from.m_82554_(to);
        if (distance > 128) return false;
        // Points are sampled a quarter block apart instead of the game's exact ray clip, so a line
        // can slip past a block corner.
        for (double t = 0; t < distance; t += 0.25) {
            Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_(t / distance));
            BlockPos pos = BlockPos.containing(p.f_82479_, p.f_82480_, p.f_82481_);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return false;
        }
        return true;
    }

    /**
     * Posts LivingAttack (cancel: no hurt), LivingHurt and LivingDamage (amount may change, cancel: no
     * damage), takes the amount off the health and dies at zero. An invulnerable entity is not hurt,
     * but by the generic kill.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Level level = m_9236_();
        if (level == null || level.f_46443_ || !m_6084_()) return false;
        // Any remaining invulnerability refuses the hit, while the game, past half its cooldown,
        // still lets a stronger hit through for the difference.
        if (Math.max(f_19802_, invulnerableTime) > 0 && !source.is(DamageTypes.GENERIC_KILL)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_5803_()) m_5796_();
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) lastHurtByMob = attacker;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return true;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0) return true;
        // No armour, enchantment or absorption lowers the amount here, unlike the game, which
        // applies them before LivingDamage.
        m_21153_(health - damage.getAmount());
        if (health <= 0) die(source);
        return true;
    }

    @Override
    public void m_6074_() { m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE); }

    /**
     * Posts LivingDeath (cancel: the entity lives on, with whatever health the listener gave it), then
     * LivingDrops with what falls (no loot tables here: only what listeners add), then leaves the level.
     */
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        List<ItemEntity> drops = new ArrayList<>();
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
            for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
        }
        afterDeath();
    }

    /**
     * The entity leaves the level at once, while the game keeps it about twenty ticks for its
     * death animation.
     */
    protected void afterDeath() { m_146870_(); }

    /**
     * Motion dies away (there is no gravity in the stand-in), effects run down, a swing ends, and a
     * player's item use completes when its time is up.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = m_20184_().m_82490_(0.6);
        setDeltaMovement(motion.m_82556_() < 1e-6 ? Vec3.f_82478_ : motion);
        effects.values().removeIf(effect -> !effect.tick());
        if (swingTime > 0 && --swingTime == 0) swingingArm = null;
        // Only players finish using an item here, while the game completes item use for any living
        // entity.
        if (usedHand != null && this instanceof Player && --useItemRemaining <= 0) completeUsingItem();
    }

    private void completeUsingItem() {
        InteractionHand hand = usedHand;
        m_5810_();
        ItemStack used = m_21120_(hand);
        ItemStack copy = used.m_41777_();
        ItemStack result = used.m_41671_(m_9236_(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, copy, result);
        MinecraftForge.EVENT_BUS.post(finish);
        m_21008_(hand, finish.getResultStack());
    }
}
