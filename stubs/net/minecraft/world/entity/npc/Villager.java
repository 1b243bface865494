// Stand-in for Minecraft's villager: its data (profession) and an eight-slot inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * No trades, brain or gossip here, unlike Minecraft's villager.
 */
public class Villager extends AbstractVillager {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private VillagerData data = new VillagerData(VillagerProfession.NONE);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public SimpleContainer m_35311_() { return inventory; }
    public SimpleContainer getInventory() { return m_35311_(); }
    public VillagerData m_7141_() { return data; }
    public void setVillagerData(VillagerData value) { data = value; }
}
