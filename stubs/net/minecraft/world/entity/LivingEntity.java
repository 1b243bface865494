// Stand-in for Minecraft's living entity: health and what it holds and wears.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float maxHealth = 20f;
    public float f_20883_;
    public float f_20885_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = maxHealth;
    }

    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    public void m_21153_(float value) { health = Math.max(0f, Math.min(value, m_21233_())); }
    public void setHealth(float value) { m_21153_(value); }
    public float m_21233_() { return maxHealth; }
    public float getMaxHealth() { return m_21233_(); }
    public void setMaxHealthBase(float value) { maxHealth = value; }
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
}
