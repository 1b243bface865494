package com.example.villagerreplacer.data;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Character;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** A villager's DragonMineZ character, stored under dmz_character with race and gender mirrored. */
public final class VillagerCharacterData {
    public static final String CHARACTER = "dmz_character";
    public static final String RACE = "dmz_race";
    public static final String GENDER = "dmz_gender";
    public static final String ACTIVE_FORM = "dmz_active_form";
    public static final String ACTIVE_FORM_GROUP = "dmz_active_form_group";
    public static final String GENETICS = "dmz_race_genetics";
    public static final String HALF_SAIYAN = "dmz_half_saiyan";
    public static final String SQUAD_OWNER = "dmz_squad_owner";

    private VillagerCharacterData() {
    }

    public static Character createForRace(String race, String gender) {
        Character character = new Character();
        character.setRace(race);
        character.setGender(gender);
        return character;
    }

    public static void save(Villager villager, Character character) {
        villager.getPersistentData().m_128365_(CHARACTER, character.save());
        villager.getPersistentData().m_128359_(RACE, character.getRaceName());
        villager.getPersistentData().m_128359_(GENDER, character.getGender());
    }

    /**
     * Runs once per villager: one that already has a character keeps it. A preset dmz_race (a
     * birth, an egg, a spawned child) is kept; otherwise the race is rolled from the villager's
     * UUID among DragonMineZ's races and the enabled custom races that spawn on this planet.
     * The gender follows the race's rule; a preset dmz_gender is kept where the rule allows it.
     */
    public static void initializeRandomRace(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        if (tag.m_128425_(CHARACTER, 10)) return;
        UUID id = villager.m_20148_();
        // The seed depends only on the UUID, so the same villager always draws the same race and
        // gender.
        Random random = new Random(id.getMostSignificantBits() ^ id.getLeastSignificantBits() ^ 0x7ACEL);
        String preset = normalizeRace(tag.m_128461_(RACE));
        // rollRace draws from random before the gender's nextBoolean, so moving either call
        // changes what an existing UUID rolls.
        String race = preset.isBlank() ? rollRace(villager, random) : preset;
        String rule = genderRule(race);
        String gender = tag.m_128461_(GENDER);
        // A fixed rule overrides any preset. A preset gender survives only under "both", and only
        // as "male" or "female".
        if (!rule.equals("both")) gender = rule;
        else if (!gender.equals("male") && !gender.equals("female")) gender = random.nextBoolean() ? "male" : "female";
        Character character = createForRace(race, gender);
        NpcRaceConfig.Profile profile = NpcRaceConfig.profile(race);
        if (profile != null) {
            character.setBodyType(profile.mainBodyTextureOnSpawn);
            // Empty ids in all four slots leave the villager unclothed.
            if (!profile.clothesOn) VillagerClothingData.setAll(villager, "", "", "", "");
        }
        save(villager, character);
    }

    private static String rollRace(Villager villager, Random random) {
        List<String> pool = new ArrayList<>();
        // There are ten base entries: human 4 in 10, saiyan 2 in 10, and each other race 1 in 10.
        // Every matching custom race adds one entry, so with one of them human drops to 4 in 11.
        for (int i = 0; i < 4; i++) pool.add("human");
        pool.addAll(List.of("saiyan", "saiyan", "namekian", "bioandroid", "frostdemon", "majin"));
        // The dimension path is what planetSpawn is compared with. A villager without a level
        // counts as in the overworld.
        String planet = villager.m_9236_() == null ? "overworld" : villager.m_9236_().m_46472_().m_135782_().m_135815_();
        for (NpcRaceConfig.Profile profile : NpcRaceConfig.customRaces()) {
            String spawn = profile.planetSpawn == null ? "earth" : profile.planetSpawn.toLowerCase(Locale.ROOT);
            // A custom race without planetSpawn counts as "earth", and "earth" also matches the
            // overworld.
            boolean here = spawn.equals(planet) || spawn.equals("earth") && planet.equals("overworld");
            if (profile.spawnIn && here) pool.add(normalizeRace(profile.dragonMineZRace));
        }
        return pool.get(random.nextInt(pool.size()));
    }

    /** "male", "female" or "both": Namekians and bio-androids are male; a custom race has its own rule. */
    private static String genderRule(String race) {
        // contains catches every spelling with "namek" in it, not only "namekian".
        if (race.contains("namek") || race.equals("bioandroid")) return "male";
        return NpcRaceConfig.playerGenderRule(race);
    }

    /** The villager's character: the saved one, or a default for its mirrored race and gender. */
    public static Character get(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        String race = tag.m_128461_(RACE);
        String gender = tag.m_128461_(GENDER);
        // Blank mirrors default to human and male, and a saved character then overwrites them.
        Character character = createForRace(race.isBlank() ? "human" : race, gender.isBlank() ? "male" : gender);
        if (tag.m_128425_(CHARACTER, 10)) character.load(tag.m_128469_(CHARACTER));
        return character;
    }

    /**
     * Brings edited appearance data into range: a known race id, an allowed gender, the selector
     * ranges the appearance screens cycle through, a head bone the race offers, #RRGGBB colours.
     */
    public static void sanitize(Character character) {
        String race = normalizeRace(character.getRaceName());
        // The race is set before the gender rule and the head-bone config read it back, so both
        // see the normalized id.
        character.setRace(race.isBlank() ? "human" : race);
        // Anything but "female", in any case, becomes "male" before the rule applies.
        String gender = "female".equalsIgnoreCase(character.getGender()) ? "female" : "male";
        String rule = genderRule(character.getRaceName());
        character.setGender(rule.equals("both") ? gender : rule);
        // floorMod keeps negatives in range: body -1 gives 2, and eyes 7 gives 2.
        character.setBodyType(Math.floorMod(character.getBodyType(), 3));
        character.setEyesType(Math.floorMod(character.getEyesType(), 5));
        character.setNoseType(Math.floorMod(character.getNoseType(), 2));
        character.setMouthType(Math.floorMod(character.getMouthType(), 2));
        RaceCharacterConfig config = ConfigManager.getRaceCharacter(character.getRaceName());
        String bone = character.getActiveHeadBone() == null ? "" : character.getActiveHeadBone();
        // A bone is kept only if the race has a config listing it; otherwise no head bone is
        // active.
        if (!bone.isBlank() && (config == null || !Arrays.asList(config.getHeadBones()).contains(bone))) bone = "";
        character.setActiveHeadBone(bone);
        Character defaults = new Character();
        character.setBodyColor(color(character.getBodyColor(), defaults.getBodyColor()));
        // Secondary colours fall back to the primary after it is sanitized, so the body colour
        // must be fixed first. The same holds for eye 1 before eye 2.
        character.setBodyColor2(color(character.getBodyColor2(), character.getBodyColor()));
        character.setBodyColor3(color(character.getBodyColor3(), character.getBodyColor()));
        character.setEye1Color(color(character.getEye1Color(), defaults.getEye1Color()));
        character.setEye2Color(color(character.getEye2Color(), character.getEye1Color()));
        character.setAuraColor(color(character.getAuraColor(), defaults.getAuraColor()));
    }

    private static String color(String value, String fallback) {
        if (value == null) return fallback;
        String hex = value.startsWith("#") ? value.substring(1) : value;
        // "#ab12cd" and "ab12cd" both give "#AB12CD"; "#abc" or any other length gives the
        // fallback.
        return hex.matches("[0-9a-fA-F]{6}") ? "#" + hex.toUpperCase(Locale.ROOT) : fallback;
    }

    /**
     * Lower case and trimmed, spaces and hyphens as underscores, and DragonMineZ's spellings of
     * its races folded to one id ("Bio Android" gives "bioandroid", "namek" gives "namekian").
     * Null gives "".
     */
    public static String normalizeRace(String race) {
        if (race == null) return "";
        String id = race.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        return switch (id) {
            case "namek" -> "namekian";
            case "bio_android" -> "bioandroid";
            case "frost_demon" -> "frostdemon";
            default -> id;
        };
    }

    /** The villager's race id, as mirrored under dmz_race (synced to clients); "human" when unset. */
    public static String displayRace(Villager villager) {
        String race = normalizeRace(villager.getPersistentData().m_128461_(RACE));
        if (race.isBlank()) race = normalizeRace(get(villager).getRaceName());
        return race.isBlank() ? "human" : race;
    }

    /** The player's DragonMineZ race id; "human" without stats. */
    public static String playerRace(Player player) {
        String race = player.getCapability(StatsCapability.INSTANCE)
                .map(stats -> normalizeRace(stats.getCharacter().getRaceName())).orElse("");
        return race.isBlank() ? "human" : race;
    }

    public static void setActiveForm(Villager villager, String group, String id) {
        villager.getPersistentData().m_128359_(ACTIVE_FORM_GROUP, group == null ? "" : group);
        villager.getPersistentData().m_128359_(ACTIVE_FORM, id == null ? "" : id);
    }

    public static void clearActiveForm(Villager villager) {
        setActiveForm(villager, "", "");
    }

    /**
     * Gender breeding: adults only; Namekians and bio-androids do not; a custom race only with
     * breeding enabled and the "gender" mode.
     */
    public static boolean canBreed(Villager villager) {
        if (villager.m_6162_()) return false;
        String race = displayRace(villager);
        if (race.contains("namek") || race.equals("bioandroid")) return false;
        NpcRaceConfig.Profile profile = NpcRaceConfig.profile(race);
        // && binds before ||, so a race without a profile may breed, while one with a profile
        // needs both conditions.
        return profile == null || profile.breedingEnabled && profile.breedingMode().equals("gender");
    }

    /**
     * Writes the child's heritage under dmz_race_genetics: half its own (preset) race and half
     * the player's, or, for a player with Namekian blood, half Namekian and half the player's
     * race from before the blood. A half-Saiyan child gets dmz_half_saiyan.
     */
    public static void recordPlayerParent(Villager child, Player player) {
        CompoundTag data = player.getPersistentData();
        String playerRace = playerRace(player);
        Map<String, Integer> genetics = new LinkedHashMap<>();
        if (data.m_128471_("GrantedNamekianBlood")) {
            String base = normalizeRace(data.m_128461_("GrantedNamekianBloodBaseRace"));
            genetics.merge("namekian", 50, Integer::sum);
            // merge adds shares, so a Namekian base race sums to namekian 100.
            genetics.merge(base.isBlank() ? playerRace : base, 50, Integer::sum);
        } else {
            genetics.merge(displayRace(child), 50, Integer::sum);
            // A human child of a human player records human 100, not two entries of 50.
            genetics.merge(playerRace, 50, Integer::sum);
        }
        CompoundTag tag = new CompoundTag();
        genetics.forEach(tag::m_128405_);
        child.getPersistentData().m_128365_(GENETICS, tag);
        // Only an exact 50 counts: a saiyan child of a saiyan player has saiyan 100 and is not
        // half-Saiyan.
        child.getPersistentData().m_128379_(HALF_SAIYAN, genetics.getOrDefault("saiyan", 0) == 50);
    }

    /** The share (0..100) of a race in the villager's heritage; without a record, its own race is 100. */
    public static int geneticPercent(Villager villager, String race) {
        String wanted = normalizeRace(race);
        CompoundTag tag = villager.getPersistentData();
        if (tag.m_128425_(GENETICS, 10)) return tag.m_128469_(GENETICS).m_128451_(wanted);
        return displayRace(villager).equals(wanted) ? 100 : 0;
    }

    /** One sentence for the biography, e.g. "Their heritage is 50% Saiyan and 50% Human." */
    public static String heritageSummary(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        if (!tag.m_128425_(GENETICS, 10)) return "They are of pure " + pretty(displayRace(villager)) + " heritage.";
        CompoundTag genetics = tag.m_128469_(GENETICS);
        List<String> parts = new ArrayList<>();
        // Races with a zero share are left out of the sentence.
        for (String race : genetics.m_128431_()) if (genetics.m_128451_(race) > 0) parts.add(genetics.m_128451_(race) + "% " + pretty(race));
        // A lone full share reads as pure; substring(5) drops the "100% " prefix, so "100% Human"
        // gives "Human".
        if (parts.size() == 1 && parts.get(0).startsWith("100% ")) return "They are of pure " + parts.get(0).substring(5) + " heritage.";
        return parts.isEmpty() ? "Their heritage is unknown." : "Their heritage is " + String.join(" and ", parts) + ".";
    }

    private static String pretty(String race) {
        String text = race.replace('_', ' ');
        // Only the first letter is raised: "android_17" gives "Android 17".
        return text.isEmpty() ? text : java.lang.Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Joins the player's squad: dmz_squad_owner with the synced dmz_squad_member flag. */
    public static void joinSquad(Villager villager, UUID owner) {
        villager.getPersistentData().m_128362_(SQUAD_OWNER, owner);
        // Both keys are written together because isSquadMember reads the owner and
        // VillagerSquadData.isMember reads the flag, and the two must agree.
        villager.getPersistentData().m_128379_(VillagerSquadData.MEMBER, true);
    }

    public static void leaveSquad(Villager villager) {
        villager.getPersistentData().m_128473_(SQUAD_OWNER);
        // The owner and the flag are cleared together so both membership checks turn false.
        villager.getPersistentData().m_128379_(VillagerSquadData.MEMBER, false);
    }

    public static boolean isSquadMember(Villager villager) {
        return villager.getPersistentData().m_128403_(SQUAD_OWNER);
    }

    public static boolean isSquadMemberOf(Villager villager, UUID owner) {
        return isSquadMember(villager) && villager.getPersistentData().m_128342_(SQUAD_OWNER).equals(owner);
    }
}
