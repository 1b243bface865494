/*
 * Keeps a villager's trained skills, unlocked forms, active form and three HUD form slots in its
 * persistent data tag. Skills are compound entries in one list, forms are "group:id" or bare-id
 * strings in another, and the add methods skip duplicates. initializeNaturalLoadout grants seeded
 * random skills and forms, each stage once under its own flag, and fills the HUD slots.
 * reconcileConfiguredForms drops stored forms the race catalog no longer resolves, grants
 * replacements for them, and repairs active and HUD entries that point at forms the villager
 * cannot use. Seeds mix m_20148_'s bits with fixed salts, so each villager's results repeat.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerTrainingData {
    public static final String SKILLS = "dmz_trained_skills";
    public static final String FORMS = "dmz_unlocked_forms";
    public static final String CUSTOM_SKILLS = "dmz_custom_skills";
    public static final String ACTIVE_FORM = "dmz_active_form";
    public static final String ACTIVE_FORM_GROUP = "dmz_active_form_group";
    public static final String HUD_FORM_PREFIX = "dmz_hud_form_";
    public static final String HUD_GROUP_PREFIX = "dmz_hud_group_";
    /**
     * Each of these flags lets one setup stage of initializeNaturalLoadout run only once per
     * villager.
     */
    private static final String NATURAL_SKILLS = "dmz_natural_skills_initialized";
    /**
     * This is a separate flag, so villagers that already received natural skills still get the
     * extra-skill pass exactly once.
     */
    private static final String LOADOUT_VARIANCE_V2 = "dmz_natural_skill_variance_v2";
    private static final String NATURAL_FORMS = "dmz_natural_forms_initialized";
    /**
     * Counts removed forms still owed a replacement, carried across reconcile calls when the
     * catalog has too few unowned entries.
     */
    private static final String MISSING_FORM_REPLACEMENTS = "dmz_missing_form_replacements";

    private VillagerTrainingData() {}

    public record Skill(String id, String name, String description, int power, int kiCost, int cooldown) {}

    /**
     * Builds fresh Skill records on each call, so changing the returned list does not touch the
     * tag.
     */
    public static List<Skill> skills(Villager villager) {
        List<Skill> out = new ArrayList<>();
        ListTag list = villager.getPersistentData().m_128437_(SKILLS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            out.add(new Skill(t.m_128461_("id"), t.m_128461_("name"), t.m_128461_("description"),
                    t.m_128451_("power"), t.m_128451_("ki"), t.m_128451_("cooldown")));
        }
        return out;
    }

    /**
     * Rebuilds the whole skill list and compares ids exactly, with case significant.
     */
    public static boolean hasSkill(Villager villager, String id) {
        return skills(villager).stream().anyMatch(s -> s.id().equals(id));
    }

    /**
     * A skill whose id is already present is ignored, even if its other fields differ.
     */
    public static void addSkill(Villager villager, Skill skill) {
        if (hasSkill(villager, skill.id())) return;
        ListTag list = villager.getPersistentData().m_128437_(SKILLS, 10);
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", skill.id());
        t.m_128359_("name", skill.name());
        t.m_128359_("description", skill.description());
        t.m_128405_("power", skill.power());
        t.m_128405_("ki", skill.kiCost());
        t.m_128405_("cooldown", skill.cooldown());
        list.add(t);
        villager.getPersistentData().m_128365_(SKILLS, list);
    }

    public static List<String> forms(Villager villager) {
        List<String> out = new ArrayList<>();
        ListTag list = villager.getPersistentData().m_128437_(FORMS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    /**
     * Trims and lowercases both parts, for example (" Base ", "Form1") becomes "base:form1". A
     * null or blank group yields the bare id "form1".
     */
    public static String formKey(String group, String id) {
        String g = group == null ? "" : group.trim().toLowerCase();
        String f = id == null ? "" : id.trim().toLowerCase();
        return g.isBlank() ? f : g + ":" + f;
    }

    public static boolean hasForm(Villager villager, String id) {
        return hasForm(villager, "", id);
    }

    /**
     * A stored form matches on the full key or the raw id, ignoring case. A stored bare "form1"
     * therefore satisfies any group, but a stored "base:form1" does not satisfy ("other",
     * "form1").
     */
    public static boolean hasForm(Villager villager, String group, String id) {
        String key = formKey(group, id);
        return forms(villager).stream().anyMatch(stored -> stored.equalsIgnoreCase(key) || stored.equalsIgnoreCase(id));
    }

    public static void addForm(Villager villager, String id) {
        addForm(villager, "", id);
    }

    /**
     * Stores the normalized key, so later reads see lowercase text.
     */
    public static void addForm(Villager villager, String group, String id) {
        if (hasForm(villager, group, id)) return;
        ListTag list = villager.getPersistentData().m_128437_(FORMS, Tag.TAG_STRING);
        list.add(StringTag.m_129297_(formKey(group, id)));
        villager.getPersistentData().m_128365_(FORMS, list);
    }

    /**
     * Runs only when the villager has no forms. It adds at most one form, the first race catalog
     * entry with unlockLevel of 0 or less, and reads the race from dmz_race rather than
     * displayRace.
     */
    public static void initializeDefaultForm(Villager villager) {
        if (villager == null || !forms(villager).isEmpty()) return;
        String race = VillagerCharacterData.normalizeRace(villager.getPersistentData().m_128461_("dmz_race"));
        for (DmzFormCatalog.Entry entry : DmzFormCatalog.forRace(race)) {
            if (entry.unlockLevel() <= 0) {
                addForm(villager, entry.group(), entry.id());
                break;
            }
        }
    }

    /**
     * Runs three stages in order: role-based natural skills, up to three extra catalog skills,
     * then natural forms with HUD slots. It returns early for a null villager or when m_6162_ is
     * true.
     */
    public static void initializeNaturalLoadout(Villager villager) {
        if (villager == null || villager.m_6162_()) return;
        if (!villager.getPersistentData().m_128471_(NATURAL_SKILLS)) {
            Random random = new Random(seed(villager, 666689L));
            VillagerCombatType role = VillagerCombatData.getType(villager);
            int preferred = random.nextInt(100);
            // Weighted so martial loadouts remain more common than KI-heavy loadouts:
            // 62% melee/utility, 26% mixed, 12% KI-focused.
            preferred = preferred < 62 ? 0 : (preferred < 88 ? 1 : 2);
            // The overrides come after the nextInt(100) draw, so the later target draw sits at the
            // same stream position for every role.
            if (role == VillagerCombatType.SUPPORT) preferred = 1;
            if (role == VillagerCombatType.THUG) preferred = 0;
            List<NpcSkillCatalog.Entry> pool = new ArrayList<>();
            for (NpcSkillCatalog.Entry entry : NpcSkillCatalog.all()) {
                if (naturalSkillFits(entry.id(), preferred)) pool.add(entry);
            }
            // The pool order uses its own seed, so the shuffle does not consume values from
            // random.
            Collections.shuffle(pool, new Random(seed(villager, 334353L)));
            // Target ranges are NONE 0..2, GUARD 1..4, WARRIOR 2..6, and any other role 0..3,
            // capped next by the pool size.
            int target = role == VillagerCombatType.NONE ? random.nextInt(3)
                    : role == VillagerCombatType.GUARD ? 1 + random.nextInt(4)
                    : role == VillagerCombatType.WARRIOR ? 2 + random.nextInt(5)
                    : random.nextInt(4);
            target = Math.min(target, pool.size());
            // Existing skills count toward the target, so a villager with three skills and a
            // target of two gains none.
            int needed = Math.max(0, target - skills(villager).size());
            for (NpcSkillCatalog.Entry entry : pool) {
                if (needed <= 0) break;
                if (hasSkill(villager, entry.id())) continue;
                addSkill(villager, new Skill(entry.id(), entry.name(), entry.description(),
                        entry.power(), entry.ki(), entry.cooldown()));
                needed--;
            }
            villager.getPersistentData().m_128379_(NATURAL_SKILLS, true);
        }
        if (!villager.getPersistentData().m_128471_(LOADOUT_VARIANCE_V2)) {
            // Upgrade existing natural pools by only adding skills, never resetting what is already there.
            List<NpcSkillCatalog.Entry> pool = new ArrayList<>(NpcSkillCatalog.all());
            Random random = new Random(seed(villager, 723461L));
            Collections.shuffle(pool, random);
            // Draws 0..3 additions from the whole catalog, regardless of the preferred style
            // chosen above.
            int additions = random.nextInt(4);
            for (NpcSkillCatalog.Entry entry : pool) {
                if (additions <= 0) break;
                if (hasSkill(villager, entry.id())) continue;
                addSkill(villager, new Skill(entry.id(), entry.name(), entry.description(),
                        entry.power(), entry.ki(), entry.cooldown()));
                additions--;
            }
            villager.getPersistentData().m_128379_(LOADOUT_VARIANCE_V2, true);
        }
        // The form stage runs once. A villager with role NONE gets the flag set without receiving
        // any forms.
        if (villager.getPersistentData().m_128471_(NATURAL_FORMS)) return;
        if (VillagerCombatData.getType(villager) == VillagerCombatType.NONE) {
            villager.getPersistentData().m_128379_(NATURAL_FORMS, true);
            return;
        }
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        List<DmzFormCatalog.Entry> pool = new ArrayList<>(DmzFormCatalog.forRace(race));
        Collections.shuffle(pool, new Random(seed(villager, 984229L)));
        // Count and shuffle use separate seeds, and forms already owned count toward the count.
        int count = naturalCount(pool.size(), new Random(seed(villager, 985621L)));
        int needed = Math.max(0, count - forms(villager).size());
        for (DmzFormCatalog.Entry entry : pool) {
            if (needed <= 0) break;
            if (hasForm(villager, entry.group(), entry.id())) continue;
            addForm(villager, entry.group(), entry.id());
            needed--;
        }
        // HUD slots follow the same shuffled order, so the first owned non-stack forms in that
        // order fill slots 1–3.
        assignNaturalHudForms(villager, pool);
        villager.getPersistentData().m_128379_(NATURAL_FORMS, true);
    }

    /**
     * Five ids are melee, three are utility, and every other id counts as KI. Style 0 allows melee
     * and utility, style 1 adds four named KI skills, and style 2 allows everything except melee.
     */
    private static boolean naturalSkillFits(String id, int preferred) {
        boolean melee = id.equals("dragon_fist") || id.equals("super_god_fist")
                || id.equals("oozaru_fist") || id.equals("afterimage") || id.equals("guard");
        boolean utility = id.equals("ki_boost") || id.equals("ki_protection") || id.equals("ki_sense");
        boolean ki = !melee && !utility;
        if (preferred == 0) return melee || utility;
        if (preferred == 1) return melee || utility || id.equals("ki_blast") || id.equals("ki_wave")
                || id.equals("masenko") || id.equals("kamehameha");
        return ki || utility;
    }

    /**
     * Overwrites slots starting at 1 and leaves any slot past the last qualifying entry unchanged.
     */
    private static void assignNaturalHudForms(Villager villager, List<DmzFormCatalog.Entry> shuffled) {
        int slot = 1;
        for (DmzFormCatalog.Entry entry : shuffled) {
            if (slot > 3) break;
            if (entry.stack() || !hasForm(villager, entry.group(), entry.id())) continue;
            setHudForm(villager, slot++, entry.group(), entry.id());
        }
    }

    private static int naturalCount(int size, Random random) {
        if (size <= 0) return 0;
        int roll = random.nextInt(100);
        // About 18% start bare, 20% start with one, 32% start with two-four,
        // 22% with five-eight, and the rest with every form.
        if (roll < 18) return 0;
        if (roll < 38) return 1;
        // The result is capped by size, so with size 1 this branch gives 1.
        if (roll < 70) return Math.min(size, 2 + random.nextInt(3));
        // For example, size 6 gives min 5 and max 6, so 5 or 6; size 3 gives min and max 3, so
        // exactly 3.
        if (roll < 92) {
            int min = Math.min(size, 5);
            int max = Math.min(size, 8);
            return min >= max ? min : min + random.nextInt(max - min + 1);
        }
        return size;
    }

    /**
     * The salt makes each use independent; the rotation of 23 differs from the 17 used in
     * VillagerStatsData.
     */
    private static long seed(Villager villager, long salt) {
        long rotated = Long.rotateLeft(villager.m_20148_().getLeastSignificantBits(), 23);
        return villager.m_20148_().getMostSignificantBits() ^ rotated ^ salt;
    }

    /**
     * Returns true when any stored form, replacement, active form or HUD slot changed. It returns
     * false early for a null villager or when m_6162_ is true.
     */
    public static boolean reconcileConfiguredForms(Villager villager) {
        if (villager == null || villager.m_6162_()) return false;
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        List<DmzFormCatalog.Entry> current = new ArrayList<>(DmzFormCatalog.forRace(race));
        List<String> stored = forms(villager);
        List<String> kept = new ArrayList<>();
        // Starts from the saved shortfall, so replacements owed from earlier calls are retried.
        int missing = villager.getPersistentData().m_128451_(MISSING_FORM_REPLACEMENTS);
        boolean changed = false;

        for (String raw : stored) {
            DmzFormCatalog.Entry entry = resolveStored(current, raw);
            if (entry == null) {
                missing++;
                changed = true;
                continue;
            }
            // Resolved forms are kept under their catalog key, and duplicates that differ only in
            // case collapse into one entry.
            if (kept.stream().noneMatch(k -> k.equalsIgnoreCase(entry.key()))) kept.add(entry.key());
        }
        // The list is rewritten only when an entry was dropped or merged. If the counts match,
        // stored spellings such as bare ids stay as they are.
        if (kept.size() != stored.size()) {
            changed = true;
            ListTag list = new ListTag();
            for (String key : kept) list.add(StringTag.m_129297_(key));
            villager.getPersistentData().m_128365_(FORMS, list);
        }

        List<DmzFormCatalog.Entry> replacement = new ArrayList<>(current);
        // Mixing in kept.size() changes the replacement order when the number of surviving forms
        // differs.
        Collections.shuffle(replacement, new Random(seed(villager, 14598366L) ^ kept.size()));
        for (DmzFormCatalog.Entry entry : replacement) {
            if (missing <= 0) break;
            if (hasForm(villager, entry.group(), entry.id())) continue;
            addForm(villager, entry.group(), entry.id());
            missing--;
            changed = true;
        }
        // Any replacements the catalog could not supply are saved for the next call.
        villager.getPersistentData().m_128405_(MISSING_FORM_REPLACEMENTS, Math.max(0, missing));
        changed |= repairActiveAndHudForms(villager, race, current);
        return changed;
    }

    /**
     * Tries the exact catalog key first, then the bare id only for raw values without a colon. An
     * unknown "base:form1" is therefore not matched by its id.
     */
    private static DmzFormCatalog.Entry resolveStored(List<DmzFormCatalog.Entry> catalog, String raw) {
        if (raw == null || raw.isBlank()) return null;
        for (DmzFormCatalog.Entry entry : catalog) if (entry.key().equalsIgnoreCase(raw)) return entry;
        if (!raw.contains(":")) for (DmzFormCatalog.Entry entry : catalog) if (entry.id().equalsIgnoreCase(raw)) return entry;
        return null;
    }

    /**
     * First clears an active form the catalog lacks, then clears HUD slots whose form is missing
     * from the catalog or not owned. It then fills empty slots in catalog order with owned,
     * non-stack, unassigned forms.
     */
    private static boolean repairActiveAndHudForms(Villager villager, String race, List<DmzFormCatalog.Entry> current) {
        boolean changed = false;
        String activeId = activeForm(villager), activeGroup = activeFormGroup(villager);
        if (!activeId.isBlank() && !DmzFormCatalog.exists(race, activeGroup, activeId)) {
            VillagerCharacterData.clearActiveForm(villager);
            changed = true;
        }
        for (int slot = 1; slot <= 3; slot++) {
            String id = hudForm(villager, slot), group = hudGroup(villager, slot);
            if (!id.isBlank() && (!DmzFormCatalog.exists(race, group, id) || !hasForm(villager, group, id))) {
                setHudForm(villager, slot, "", "");
                changed = true;
            }
        }
        // The cursor is shared across slots, so each catalog entry is considered at most once.
        int cursor = 0;
        for (int slot = 1; slot <= 3; slot++) {
            if (!hudForm(villager, slot).isBlank()) continue;
            while (cursor < current.size()) {
                DmzFormCatalog.Entry entry = current.get(cursor++);
                if (entry.stack() || !hasForm(villager, entry.group(), entry.id()) || assignedToHud(villager, entry)) continue;
                setHudForm(villager, slot, entry.group(), entry.id());
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * Compares both group and id, ignoring case.
     */
    private static boolean assignedToHud(Villager villager, DmzFormCatalog.Entry entry) {
        for (int slot = 1; slot <= 3; slot++) {
            if (hudGroup(villager, slot).equalsIgnoreCase(entry.group()) && hudForm(villager, slot).equalsIgnoreCase(entry.id())) return true;
        }
        return false;
    }

    public static String activeForm(Villager villager) { return villager.getPersistentData().m_128461_(ACTIVE_FORM); }
    public static String activeFormGroup(Villager villager) { return villager.getPersistentData().m_128461_(ACTIVE_FORM_GROUP); }

    /**
     * A null group or id is stored as "". The call also forwards to
     * VillagerCharacterData.setActiveForm, keeping both records aligned.
     */
    public static void setActiveForm(Villager villager, String group, String id) {
        villager.getPersistentData().m_128359_(ACTIVE_FORM_GROUP, group == null ? "" : group);
        villager.getPersistentData().m_128359_(ACTIVE_FORM, id == null ? "" : id);
        VillagerCharacterData.setActiveForm(villager, group, id);
    }

    public static void setHudForm(Villager villager, int slot, String group, String id) {
        // Slots outside 1..3 are ignored without any error.
        if (slot < 1 || slot > 3) return;
        villager.getPersistentData().m_128359_(HUD_GROUP_PREFIX + slot, group == null ? "" : group);
        villager.getPersistentData().m_128359_(HUD_FORM_PREFIX + slot, id == null ? "" : id);
    }

    /**
     * Reads keys such as "dmz_hud_form_2"; hudGroup reads the matching "dmz_hud_group_" key.
     */
    public static String hudForm(Villager villager, int slot) {
        return villager.getPersistentData().m_128461_(HUD_FORM_PREFIX + slot);
    }

    public static String hudGroup(Villager villager, int slot) {
        return villager.getPersistentData().m_128461_(HUD_GROUP_PREFIX + slot);
    }
}
