/*
 * Builds the one compound tag a client receives to mirror a villager: the stats character's own
 * saved tag, extended with keys gathered from the villager data helpers and from its persistent
 * data. Most keys are written on every call; UUIDs, race genetics and the home are added only when
 * present, so a reader must check for them. A new tag is built on each call and nothing is kept in
 * the class.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;

/**
 * Builds the NBT snapshot of an NPC that is sent to clients.
 */
public final class VillagerSyncPayload {
    /**
     * Key holding the villager's inventory tag inside the snapshot, public so readers can look it
     * up under the same name.
     */
    public static final String INVENTORY = "dmz_inventory_sync";

    private VillagerSyncPayload() {
    }

    public static CompoundTag create(Villager villager) {
        com.dragonminez.common.stats.character.Character character = VillagerCharacterData.get(villager);
        // Starting from character.save() puts the character fields at the top level, and every key
        // written after shares that level, so a later key with the same name would replace a
        // character field.
        CompoundTag tag = character.save();
        VillagerStatsData.Values stats = VillagerStatsData.get(villager);
        tag.m_128405_("dmz_stat_strength", stats.strength());
        tag.m_128405_("dmz_stat_strike_power", stats.strikePower());
        tag.m_128405_("dmz_stat_resistance", stats.resistance());
        tag.m_128405_("dmz_stat_vitality", stats.vitality());
        tag.m_128405_("dmz_stat_ki_power", stats.kiPower());
        tag.m_128405_("dmz_stat_energy", stats.energy());
        tag.m_128405_("dmz_stat_speed", stats.speed());
        tag.m_128405_("dmz_stat_dexterity", stats.dexterity());
        tag.m_128405_("dmz_stat_accuracy", stats.accuracy());
        tag.m_128405_("dmz_stat_evasion", stats.evasion());
        tag.m_128405_("dmz_stat_crit", stats.crit());
        tag.m_128405_("dmz_stat_crit_damage", stats.critDamage());
        tag.m_128405_("dmz_stat_willpower", stats.willpower());
        tag.m_128405_("dmz_stat_flight", stats.flight());
        tag.m_128405_("dmz_stat_ki_control", stats.kiControl());
        tag.m_128405_("dmz_stat_ki_damage", stats.kiDamage());
        tag.m_128405_("dmz_stat_ki_defense", stats.kiDefense());
        tag.m_128405_("dmz_training_points", VillagerTPData.get(villager));
        tag.m_128359_("dmz_active_form", villager.getPersistentData().m_128461_("dmz_active_form"));
        tag.m_128359_("dmz_active_form_group", villager.getPersistentData().m_128461_("dmz_active_form_group"));
        // Slots 1 to 3 match the assign_form_slot commands; each slot writes a form and a group
        // under numbered keys, such as dmz_hud_form_2 and dmz_hud_group_2.
        for (int slot = 1; slot <= 3; slot++) {
            tag.m_128359_("dmz_hud_form_" + slot, VillagerTrainingData.hudForm(villager, slot));
            tag.m_128359_("dmz_hud_group_" + slot, VillagerTrainingData.hudGroup(villager, slot));
        }
        tag.m_128359_("dmz_clothes_head", VillagerClothingData.get(villager, EquipmentSlot.HEAD));
        tag.m_128359_("dmz_clothes_chest", VillagerClothingData.get(villager, EquipmentSlot.CHEST));
        tag.m_128359_("dmz_clothes_legs", VillagerClothingData.get(villager, EquipmentSlot.LEGS));
        tag.m_128359_("dmz_clothes_feet", VillagerClothingData.get(villager, EquipmentSlot.FEET));
        // The model is read from dmz_model but sent as NPCModel, so a reader must use the sent
        // name.
        tag.m_128359_("NPCModel", villager.getPersistentData().m_128461_("dmz_model"));
        tag.m_128379_("dmz_half_saiyan", villager.getPersistentData().m_128471_("dmz_half_saiyan"));
        tag.m_128379_("dmz_squad_member", VillagerCharacterData.isSquadMember(villager));
        tag.m_128379_("dmz_following", villager.getPersistentData().m_128471_("dmz_following"));
        // Follow owner, kingdom, king, squad owner, army owner and both parent UUIDs are written
        // only when present, so their absence in the snapshot means none is set.
        if (villager.getPersistentData().m_128403_("dmz_follow_owner")) {
            tag.m_128362_("dmz_follow_owner", villager.getPersistentData().m_128342_("dmz_follow_owner"));
        }
        tag.m_128379_("dmz_flying", villager.getPersistentData().m_128471_("dmz_flying"));
        // Enums travel by name(), so the receiving side must map them back by that name.
        tag.m_128359_("dmz_combat_type", VillagerCombatData.getType(villager).name());
        tag.m_128359_("dmz_job", VillagerCivilizationData.getJob(villager).name());
        tag.m_128359_("dmz_order", VillagerCivilizationData.order(villager).name());
        tag.m_128359_("dmz_current_task", villager.getPersistentData().m_128461_("dmz_current_task"));
        tag.m_128365_(INVENTORY, villager.m_35311_().m_7927_());
        // kingdom and king are each looked up twice, once for the null check and once for the
        // value written.
        if (VillagerCivilizationData.kingdom(villager) != null) tag.m_128362_("dmz_kingdom", VillagerCivilizationData.kingdom(villager));
        if (VillagerCivilizationData.king(villager) != null) tag.m_128362_("dmz_king", VillagerCivilizationData.king(villager));
        if (villager.getPersistentData().m_128403_("dmz_squad_owner")) {
            tag.m_128362_("dmz_squad_owner", villager.getPersistentData().m_128342_("dmz_squad_owner"));
        }
        if (villager.getPersistentData().m_128403_("dmz_army_owner")) tag.m_128362_("dmz_army_owner", villager.getPersistentData().m_128342_("dmz_army_owner"));
        tag.m_128405_("dmz_group_rank", villager.getPersistentData().m_128451_("dmz_group_rank"));
        if (villager.getPersistentData().m_128403_("dmz_father_uuid")) {
            tag.m_128362_("dmz_father_uuid", villager.getPersistentData().m_128342_("dmz_father_uuid"));
        }
        tag.m_128359_("dmz_father_name", villager.getPersistentData().m_128461_("dmz_father_name"));
        if (villager.getPersistentData().m_128403_("dmz_mother_uuid")) {
            tag.m_128362_("dmz_mother_uuid", villager.getPersistentData().m_128342_("dmz_mother_uuid"));
        }
        tag.m_128359_("dmz_mother_name", villager.getPersistentData().m_128461_("dmz_mother_name"));
        // Genetics are added only when dmz_race_genetics is stored as a compound, NBT type id 10.
        if (villager.getPersistentData().m_128425_("dmz_race_genetics", 10)) {
            tag.m_128365_("dmz_race_genetics", villager.getPersistentData().m_128469_("dmz_race_genetics").m_6426_());
        }
        // Friendships and trained skills are read as lists of compounds, type 10, and unlocked
        // forms as a list of strings; all three are written on every call.
        tag.m_128365_("dmz_npc_friendships", villager.getPersistentData().m_128437_("dmz_npc_friendships", 10).m_6426_());
        tag.m_128365_("dmz_trained_skills", villager.getPersistentData().m_128437_("dmz_trained_skills", 10).m_6426_());
        tag.m_128365_("dmz_unlocked_forms", villager.getPersistentData().m_128437_("dmz_unlocked_forms", Tag.TAG_STRING).m_6426_());
        if (VillagerCivilizationData.hasHome(villager)) tag.m_128365_("dmz_home", villager.getPersistentData().m_128469_("dmz_home").m_6426_());
        tag.m_128405_("dmz_ai_need_food", villager.getPersistentData().m_128451_("dmz_ai_need_food"));
        return tag;
    }
}
