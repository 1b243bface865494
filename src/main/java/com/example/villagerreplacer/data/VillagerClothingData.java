/*
 * Keeps a villager's clothing item ids in its persistent data as one string per armour slot.
 * Reading a slot with no key gives the empty string, and writing null stores the empty string.
 */
package com.example.villagerreplacer.data;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;

/** The clothing item ids a villager wears, one per armour slot, under dmz_clothes_*. */
public final class VillagerClothingData {
    private VillagerClothingData() {
    }

    private static String key(EquipmentSlot slot) {
        // The key is the slot's enum name in lower case, so CHEST gives dmz_clothes_chest.
        // Locale.ROOT keeps it the same under any default locale.
        return "dmz_clothes_" + slot.name().toLowerCase(java.util.Locale.ROOT);
    }

    public static String get(Villager villager, EquipmentSlot slot) {
        return villager.getPersistentData().m_128461_(key(slot));
    }

    public static void set(Villager villager, EquipmentSlot slot, String itemId) {
        villager.getPersistentData().m_128359_(key(slot), itemId == null ? "" : itemId);
    }

    public static void setAll(Villager villager, String head, String chest, String legs, String feet) {
        set(villager, EquipmentSlot.HEAD, head);
        set(villager, EquipmentSlot.CHEST, chest);
        set(villager, EquipmentSlot.LEGS, legs);
        set(villager, EquipmentSlot.FEET, feet);
    }
}
