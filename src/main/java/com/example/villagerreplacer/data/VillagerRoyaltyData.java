/*
 * Manages royal status among villagers: a prince flag, crowning a king, and picking a bodyguard
 * detail around him. makeKing resolves the kingdom, demotes competing kings, and sets the new
 * king's job, kingdom, king and order through VillagerCivilizationData. It then equips a
 * chestplate and calls assignRoyalGuards, which needs the KING job already set. Chosen guards are
 * promoted through promoteRoyalGuard, which grants skills from NpcSkillCatalog and a form from
 * DmzFormCatalog via VillagerTrainingData.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class VillagerRoyaltyData {
    public static final String PRINCE = "dmz_prince";
    public static final String ROYAL_GUARD = "dmz_royal_guard_detail";
    /**
     * At most this many guards are tagged per call, taking slots 0 to 3.
     */
    private static final int ROYAL_GUARD_COUNT = 4;

    private VillagerRoyaltyData() {}

    public static boolean isPrince(Villager villager) {
        return villager != null && villager.getPersistentData().m_128471_(PRINCE);
    }

    public static void markPrince(Villager villager, boolean prince) {
        if (villager != null) villager.getPersistentData().m_128379_(PRINCE, prince);
    }

    /**
     * Makes the villager king, demotes other nearby kings of the same kingdom
     * and assigns the new king a royal-guard detail.
     */
    public static void makeKing(ServerLevel level, Villager newKing, UUID kingdomId) {
        if (newKing == null || newKing.m_6162_()) return;
        // The kingdom is resolved in this order: the given id, then the new king's own kingdom,
        // then the kingdom of the nearest adult king in the 256 search area, and finally the new
        // king's own UUID, which founds a new kingdom.
        UUID resolved = kingdomId != null ? kingdomId : VillagerCivilizationData.kingdom(newKing);
        if (resolved == null) {
            Villager existing = level.m_45976_(Villager.class, newKing.m_20191_().m_82400_(256D)).stream()
                    .filter(v -> v != newKing && !v.m_6162_() && VillagerCivilizationData.getJob(v) == VillagerJob.KING && VillagerCivilizationData.kingdom(v) != null)
                    .min(java.util.Comparator.comparingDouble(v -> v.m_20280_(newKing)))
                    .orElse(null);
            if (existing != null) resolved = VillagerCivilizationData.kingdom(existing);
        }
        if (resolved == null) resolved = newKing.m_20148_();

        // Only same-kingdom adult kings in the smaller 128 area are demoted, so a rival king
        // farther away keeps the KING job.
        for (Villager candidate : level.m_45976_(Villager.class, newKing.m_20191_().m_82400_(128D))) {
            if (candidate != newKing && !candidate.m_6162_()
                    && resolved.equals(VillagerCivilizationData.kingdom(candidate))
                    && VillagerCivilizationData.getJob(candidate) == VillagerJob.KING) {
                VillagerCivilizationData.setJob(candidate, VillagerJob.CIVILIAN);
                candidate.getPersistentData().m_128379_("dmz_king", false);
            }
        }

        // The job is set before assignRoyalGuards because that method returns early unless the
        // villager is already KING.
        VillagerCivilizationData.setJob(newKing, VillagerJob.KING);
        VillagerCivilizationData.setKingdom(newKing, resolved);
        VillagerCivilizationData.setKing(newKing, newKing.m_20148_());
        VillagerCivilizationData.setOrder(newKing, VillagerCivilizationData.Order.FOLLOW_KING);
        markPrince(newKing, false);
        // dmz_has_crown is reset to false for every new king.
        newKing.getPersistentData().m_128379_("dmz_has_crown", false);
        equipGiglamish(newKing);
        assignRoyalGuards(level, newKing);
    }

    public static void assignRoyalGuards(ServerLevel level, Villager king) {
        if (king == null || VillagerCivilizationData.getJob(king) != VillagerJob.KING) return;
        UUID kingdom = VillagerCivilizationData.kingdom(king);
        if (kingdom == null) return;
        // Every step below works on this one snapshot of villagers in the 64 area.
        List<Villager> nearby = level.m_45976_(Villager.class, king.m_20191_().m_82400_(64D));

        // Remove tags only from villagers who share this kingdom/detail.
        for (Villager candidate : nearby) {
            // Clearing the flag first means guards who fall out of the nearest four lose the
            // detail flag, though their ROYAL_GUARD job and slot stay as stored.
            if (candidate == king || !kingdom.equals(VillagerCivilizationData.kingdom(candidate))) continue;
            candidate.getPersistentData().m_128379_(ROYAL_GUARD, false);
        }

        List<Villager> guards = nearby.stream()
                .filter(v -> {
                    if (v == king || v.m_6162_()) return false;
                    UUID villagerKingdom = VillagerCivilizationData.kingdom(v);
                    // This runs for every nearby adult without a kingdom before the job filter.
                    // Kingdomless civilians in range are therefore also enrolled into the king's
                    // kingdom, not just the chosen guards.
                    if (villagerKingdom == null) {
                        VillagerCivilizationData.setKingdom(v, kingdom);
                        VillagerCivilizationData.setKing(v, king.m_20148_());
                        villagerKingdom = kingdom;
                    }
                    return kingdom.equals(villagerKingdom);
                })
                .filter(v -> {
                    VillagerJob job = VillagerCivilizationData.getJob(v);
                    // Existing royal guards compete with ordinary guards, warriors and commanders
                    // only by m_20280_ against the king. For example, with six eligible villagers
                    // only the first four in that order are kept.
                    return job == VillagerJob.GUARD || job == VillagerJob.ROYAL_GUARD
                            || job == VillagerJob.WARRIOR || job == VillagerJob.COMMANDER;
                })
                .sorted(java.util.Comparator.comparingDouble(v -> v.m_20280_(king)))
                .limit(ROYAL_GUARD_COUNT)
                .toList();

        int slot = 0;
        for (Villager guard : guards) {
            promoteRoyalGuard(guard);
            guard.getPersistentData().m_128379_(ROYAL_GUARD, true);
            guard.getPersistentData().m_128362_("dmz_king", king.m_20148_());
            // Slots follow the sort order, 0 for the first guard and 3 for the fourth.
            guard.getPersistentData().m_128405_("dmz_royal_guard_slot", slot++);
            VillagerCivilizationData.setOrder(guard, VillagerCivilizationData.Order.FOLLOW_KING);
        }
    }


    public static void promoteRoyalGuard(Villager guard) {
        if (guard == null || guard.m_6162_()) return;
        VillagerCivilizationData.setJob(guard, VillagerJob.ROYAL_GUARD);
        guard.getPersistentData().m_128379_(ROYAL_GUARD, true);

        // Up to two random skills the guard does not have yet, seeded by its UUID.
        List<NpcSkillCatalog.Entry> skills = new java.util.ArrayList<>(NpcSkillCatalog.all());
        // The UUID seed gives the same order for a given guard on every call, so promoting that
        // guard again adds the next unowned entries in that order.
        java.util.Collections.shuffle(skills, new java.util.Random(guard.m_20148_().getLeastSignificantBits()));
        int added = 0;
        for (NpcSkillCatalog.Entry entry : skills) {
            if (VillagerTrainingData.hasSkill(guard, entry.id())) continue;
            VillagerTrainingData.addSkill(guard, new VillagerTrainingData.Skill(
                    entry.id(), entry.name(), entry.description(), entry.power(), entry.ki(), entry.cooldown()));
            if (++added >= 2) break;
        }

        // One random form of the guard's race that it does not have yet.
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(guard));
        List<DmzFormCatalog.Entry> forms = new java.util.ArrayList<>(DmzFormCatalog.forRace(race));
        java.util.Collections.shuffle(forms, new java.util.Random(guard.m_20148_().getMostSignificantBits()));
        for (DmzFormCatalog.Entry entry : forms) {
            if (!VillagerTrainingData.hasForm(guard, entry.group(), entry.id())) {
                VillagerTrainingData.addForm(guard, entry.group(), entry.id());
                break;
            }
        }
    }
    public static void clearRoyalGuard(Villager guard) {
        // Only the detail flag is cleared; the ROYAL_GUARD job, slot and king UUID remain.
        if (guard != null) guard.getPersistentData().m_128379_(ROYAL_GUARD, false);
    }

    /** Equips the first registered Giglamish chestplate DragonMineZ item if present. */
    private static void equipGiglamish(Villager king) {
        // The first match in registry iteration order wins, and the path match ignores case.
        Item chestplate = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    if (id == null || !"dragonminez".equals(id.m_135827_())) return false;
                    String path = id.m_135815_().toLowerCase();
                    return path.contains("giglamish") && path.contains("chestplate");
                })
                .findFirst()
                .orElse(null);
        if (chestplate == null) return;

        king.m_8061_(EquipmentSlot.CHEST, new net.minecraft.world.item.ItemStack(chestplate));
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(chestplate);
        // The item id is also recorded through VillagerClothingData for the chest slot.
        if (id != null) VillagerClothingData.set(king, EquipmentSlot.CHEST, id.toString());
    }
}
