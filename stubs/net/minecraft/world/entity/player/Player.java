// Stand-in for Minecraft's player: a name, an inventory (which holds what it wears and has in hand)
// and an ender chest.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final SimpleContainer enderChest = new SimpleContainer(27);

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override public Component m_7755_() { return Component.m_237113_(name); }
    public GameProfile m_36316_() { return new GameProfile(m_20148_(), name); }
    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return m_150109_(); }
    public SimpleContainer m_36327_() { return enderChest; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.selected);
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, value);
            case OFFHAND -> inventory.f_35976_.set(0, value);
            default -> inventory.f_35975_.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), value);
        }
    }

    /** The player's tick also ticks what it carries, as the game's Inventory.tick does. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        inventory.tick(this);
    }

    /** Throws the stack from the player's eyes into the level; it cannot be picked up for two seconds. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_() || m_9236_() == null) return null;
        // Spawns the item without throwing it; Minecraft gives it speed along the look direction.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        item.setPickUpDelay(40);
        m_9236_().m_7967_(item);
        return item;
    }

    public ItemEntity drop(ItemStack stack, boolean traceItem) { return m_36176_(stack, traceItem); }

    /** Shows a message in chat, or above the hotbar when overlay is true. */
    public void m_5661_(Component message, boolean overlay) {
    }

    /**
     * m_5661_ has an empty body here, so nothing is shown; Minecraft shows the message to the
     * player.
     */
    public void displayClientMessage(Component message, boolean overlay) { m_5661_(message, overlay); }
}
