// Stand-in for Minecraft's item entity: a stack lying in the level, picked up by a player who touches it,
// gone after five minutes unless kept.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item;
    private int age;
    private boolean kept;
    private int pickupDelay = 10;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        m_6034_(x, y, z);
        item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { item = stack; }

    /** Keeps the item in the level for good. */
    public void m_32060_() { kept = true; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    /**
     * Unlike the game's item, this one has no gravity or motion and never merges with nearby
     * stacks; players within a block of it pick it up in its own tick, not the player's.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        if (level == null || level.f_46443_ || m_213877_()) return;
        if (item.m_41619_() || (!kept && ++age >= LIFETIME)) {
            m_146870_();
            return;
        }
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        for (Player player : level.m_6443_(Player.class, m_20191_().m_82400_(1.0), p -> true)) {
            if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) continue;
            player.m_150109_().m_36054_(item);
            if (item.m_41619_()) {
                m_146870_();
                return;
            }
        }
    }
}
