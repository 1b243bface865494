/*
 * Client-side handlers that take server-sent values and write them into a villager's persistent
 * data tag, where other client code can read them. Each method finds the entity by id in the
 * current client level and returns quietly when no level is loaded or the entity is not a
 * villager. playMelee and playKi record an animation name, one extra setting and an end tick based
 * on the villager's tick count. apply copies a character tag into many dmz_ keys and reloads the
 * villager's inventory from a synced list.
 */
package com.example.villagerreplacer.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerClientSyncHandler {
    private VillagerClientSyncHandler() {}

    /**
     * A null animation is stored as an empty string, speed is floored at 0.15, and duration is at
     * least 6 ticks. Example: at tick count 200 with durationTicks 2, the end tick is 206.
     */
    public static void playMelee(int entityId, String animation, float speed, int durationTicks) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (entity instanceof Villager villager) {
            CompoundTag tag = villager.getPersistentData();
            tag.m_128359_("dmz_npc_melee_animation", animation == null ? "" : animation);
            tag.m_128350_("dmz_npc_melee_speed", Math.max(0.15F, speed));
            tag.m_128356_("dmz_npc_melee_until", villager.f_19797_ + Math.max(6, durationTicks));
        }
    }

    /**
     * Same pattern as playMelee, but the minimum duration is 3 ticks and a hold flag is stored
     * instead of a speed.
     */
    public static void playKi(int entityId, String animation, boolean hold, int durationTicks) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (entity instanceof Villager villager) {
            CompoundTag tag = villager.getPersistentData();
            tag.m_128359_("dmz_npc_ki_animation", animation == null ? "" : animation);
            tag.m_128379_("dmz_npc_ki_hold", hold);
            tag.m_128356_("dmz_npc_ki_until", villager.f_19797_ + Math.max(3, durationTicks));
        }
    }

    /**
     * Keys fall into three groups: those written on every call, where a missing string reads as ""
     * and a missing boolean as false; UUID links that are removed when the source lacks them, so
     * stale owners or parents clear; and keys that are only overwritten when present, which keep
     * their last value otherwise.
     */
    public static void apply(int entityId, CompoundTag source) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (entity instanceof Villager villager) {
            CompoundTag tag = villager.getPersistentData();
            // The whole source tag is also kept under dmz_character, next to the split-out fields.
            tag.m_128365_("dmz_character", source.m_6426_());
            tag.m_128359_("dmz_race", source.m_128461_("Race"));
            tag.m_128359_("dmz_gender", source.m_128461_("Gender"));
            // A blank or missing NPCModel falls back to "default".
            tag.m_128359_("dmz_model", source.m_128461_("NPCModel").isBlank() ? "default" : source.m_128461_("NPCModel"));
            tag.m_128379_("dmz_half_saiyan", source.m_128471_("dmz_half_saiyan"));
            tag.m_128379_("dmz_squad_member", source.m_128471_("dmz_squad_member"));
            tag.m_128379_("dmz_following", source.m_128471_("dmz_following"));
            if (source.m_128403_("dmz_follow_owner")) {
                tag.m_128362_("dmz_follow_owner", source.m_128342_("dmz_follow_owner"));
            } else {
                tag.m_128473_("dmz_follow_owner");
            }
            tag.m_128379_("dmz_flying", source.m_128471_("dmz_flying"));
            if (source.m_128441_("dmz_combat_type")) tag.m_128359_("dmz_combat_type", source.m_128461_("dmz_combat_type"));
            if (source.m_128441_("dmz_job")) tag.m_128359_("dmz_job", source.m_128461_("dmz_job"));
            if (source.m_128441_("dmz_order")) {
                tag.m_128359_("dmz_order", source.m_128461_("dmz_order"));
            }
            // Kingdom and king are left as they were when absent, unlike the squad, army and
            // parent links below, which are removed.
            if (source.m_128403_("dmz_kingdom")) tag.m_128362_("dmz_kingdom", source.m_128342_("dmz_kingdom"));
            if (source.m_128403_("dmz_king")) tag.m_128362_("dmz_king", source.m_128342_("dmz_king"));
            if (source.m_128403_("dmz_squad_owner")) {
                tag.m_128362_("dmz_squad_owner", source.m_128342_("dmz_squad_owner"));
            } else {
                tag.m_128473_("dmz_squad_owner");
            }
            if (source.m_128403_("dmz_army_owner")) tag.m_128362_("dmz_army_owner", source.m_128342_("dmz_army_owner"));
            else tag.m_128473_("dmz_army_owner");
            copyIntIfPresent(source, tag, "dmz_group_rank");
            if (source.m_128403_("dmz_father_uuid")) tag.m_128362_("dmz_father_uuid", source.m_128342_("dmz_father_uuid"));
            else tag.m_128473_("dmz_father_uuid");
            copyStringIfPresent(source, tag, "dmz_father_name");
            if (source.m_128403_("dmz_mother_uuid")) tag.m_128362_("dmz_mother_uuid", source.m_128342_("dmz_mother_uuid"));
            else tag.m_128473_("dmz_mother_uuid");
            copyStringIfPresent(source, tag, "dmz_mother_name");
            // 10 and 9 are the NBT type ids for compound and list; the lists are read with
            // compound elements, except unlocked forms, which holds strings.
            if (source.m_128425_("dmz_race_genetics", 10)) tag.m_128365_("dmz_race_genetics", source.m_128469_("dmz_race_genetics").m_6426_());
            if (source.m_128425_("dmz_npc_friendships", 9)) tag.m_128365_("dmz_npc_friendships", source.m_128437_("dmz_npc_friendships", 10).m_6426_());
            if (source.m_128425_("dmz_trained_skills", 9)) tag.m_128365_("dmz_trained_skills", source.m_128437_("dmz_trained_skills", 10).m_6426_());
            if (source.m_128425_("dmz_unlocked_forms", 9)) tag.m_128365_("dmz_unlocked_forms", source.m_128437_("dmz_unlocked_forms", Tag.TAG_STRING).m_6426_());
            if (source.m_128425_("dmz_home", 10)) tag.m_128365_("dmz_home", source.m_128469_("dmz_home").m_6426_());
            copyIntIfPresent(source, tag, "dmz_ai_need_food");
            copyIntIfPresent(source, tag, "dmz_stat_strength");
            copyIntIfPresent(source, tag, "dmz_stat_strike_power");
            copyIntIfPresent(source, tag, "dmz_stat_resistance");
            copyIntIfPresent(source, tag, "dmz_stat_vitality");
            copyIntIfPresent(source, tag, "dmz_stat_ki_power");
            copyIntIfPresent(source, tag, "dmz_stat_energy");
            copyIntIfPresent(source, tag, "dmz_stat_speed");
            copyIntIfPresent(source, tag, "dmz_stat_dexterity");
            copyIntIfPresent(source, tag, "dmz_stat_accuracy");
            copyIntIfPresent(source, tag, "dmz_stat_evasion");
            copyIntIfPresent(source, tag, "dmz_stat_crit");
            copyIntIfPresent(source, tag, "dmz_stat_crit_damage");
            copyIntIfPresent(source, tag, "dmz_stat_willpower");
            copyIntIfPresent(source, tag, "dmz_stat_flight");
            copyIntIfPresent(source, tag, "dmz_stat_ki_control");
            copyIntIfPresent(source, tag, "dmz_stat_ki_damage");
            copyIntIfPresent(source, tag, "dmz_stat_ki_defense");
            copyIntIfPresent(source, tag, "dmz_training_points");
            copyStringIfPresent(source, tag, "dmz_active_form");
            copyStringIfPresent(source, tag, "dmz_active_form_group");
            // HUD slots run from 1 to 3, each with a form key and a group key.
            for (int slot = 1; slot <= 3; slot++) { copyStringIfPresent(source, tag, "dmz_hud_form_" + slot); copyStringIfPresent(source, tag, "dmz_hud_group_" + slot); }
            copyStringIfPresent(source, tag, "dmz_current_task");
            copyStringIfPresent(source, tag, "dmz_clothes_head"); copyStringIfPresent(source, tag, "dmz_clothes_chest"); copyStringIfPresent(source, tag, "dmz_clothes_legs"); copyStringIfPresent(source, tag, "dmz_clothes_feet");
            // The villager's inventory is refilled from the synced list of item compounds only
            // when that list is sent.
            if (source.m_128425_("dmz_inventory_sync", 9)) {
                villager.m_35311_().m_7797_(source.m_128437_("dmz_inventory_sync", 10));
            }
            // Set on every successful call, whatever keys the source held.
            tag.m_128379_("dmz_customized", true);
        }
    }

    /**
     * The copy helpers leave the target untouched when the key is absent, so earlier values
     * survive partial updates.
     */
    private static void copyIntIfPresent(CompoundTag source, CompoundTag target, String key) { if (source.m_128441_(key)) target.m_128405_(key, source.m_128451_(key)); }
    private static void copyStringIfPresent(CompoundTag source, CompoundTag target, String key) { if (source.m_128441_(key)) target.m_128359_(key, source.m_128461_(key)); }
}
