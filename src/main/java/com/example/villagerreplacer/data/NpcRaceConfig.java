/*
 * Loads per-race NPC profiles for custom DragonMineZ races, one JSON file each, from a
 * `dragonminez_CUSTOM_races` folder under the mod's config directory. `get` runs first in every
 * lookup: it makes the folders, reads or writes `npc_races.json`, and writes a sample profile if
 * none exists. `customRaces` and `playerGenderRule` re-read the folder on each call. Unreadable
 * files are skipped one by one, and missing data falls back to defaults such as "both".
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/** Optional DragonMineZ custom-race profiles for generated villager NPCs. */
public final class NpcRaceConfig {
    /**
     * Loaded from or written to `npc_races.json`. The race folder actually scanned below is the
     * fixed `CUSTOM_RACES` path.
     */
    public static class Config {
        public String customRaceFolder = "dragonminez_CUSTOM_races";
    }

    public static class CustomFormRule {
        @SerializedName(value = "Group", alternate = "group")
        public String group = "example_group";
        @SerializedName(value = "Form", alternate = "form")
        public String form = "example_form";
        @SerializedName(value = "Enabled", alternate = "enabled")
        public boolean enabled = true;
        @SerializedName(value = "Cost", alternate = "cost")
        public int cost = -1;

        /**
         * Both sides compare case-insensitively. A rule whose group or form is null matches
         * nothing.
         */
        public boolean matches(String wantedGroup, String wantedForm) {
            return group != null && form != null && group.equalsIgnoreCase(wantedGroup)
                && form.equalsIgnoreCase(wantedForm);
        }
    }

    /**
     * Profiles start disabled and must set "Enabled" to true to appear in `customRaces`.
     */
    public static class Profile {
        @SerializedName(value = "Race", alternate = "dragonMineZRace")
        public String dragonMineZRace = "your_dmz_race_id";
        @SerializedName(value = "Enabled", alternate = "enabled")
        public boolean enabled = false;
        @SerializedName(value = "SpawnIn", alternate = {"spawnIn", "allowNaturalOverworldSpawn"})
        public boolean spawnIn = false;
        /** Planet where this custom race may spawn. */
        @SerializedName(value = "PlanetSpawn", alternate = {"planetSpawn", "planet"})
        public String planetSpawn = "earth";
        /** Whether generated NPCs keep hair. */
        @SerializedName(value = "HairOn", alternate = "hairOn")
        public boolean hairOn = false;
        /** Whether generated NPCs keep clothing. */
        @SerializedName(value = "ClothesOn", alternate = "clothesOn")
        public boolean clothesOn = false;
        /** Allowed gender: male, female, or both. */
        @SerializedName(value = "Gender", alternate = "gender")
        public String gender = "both";

        /** How generated NPCs reproduce: gender, egg, or magical. */
        @SerializedName(value = "BreedingMode", alternate = {"breedingMode", "raceBreeding"})
        public String breedingMode = "gender";

        /** Whether this custom race permits NPC reproduction. */
        @SerializedName(value = "BreedingEnabled", alternate = {"breedingEnabled", "allowRaceBreeding"})
        public boolean breedingEnabled = false;

        /** Main body texture for new generated NPCs. */
        @SerializedName(value = "MainBodyTextureOnSpawn", alternate = "mainBodyTextureOnSpawn")
        public int mainBodyTextureOnSpawn = 1;

        /** Optional allowlist of DMZ form groups/forms for this race; empty allows all. */
        @SerializedName(value = "Forms", alternate = "forms")
        public List<CustomFormRule> forms = new ArrayList<>();

        /**
         * The first matching rule decides, by its `enabled` flag. Once any rule exists, an
         * unlisted form is refused. Example: with the single rule ssj/ssj1 disabled,
         * ("SSJ","ssj1") and ("ssj","ssj2") both return false, while an empty list returns true.
         */
        public boolean allowsForm(String group, String form) {
            if (forms == null || forms.isEmpty()) return true;
            for (CustomFormRule rule : forms) {
                if (rule != null && rule.matches(group, form)) return rule.enabled;
            }
            return false;
        }

        /**
         * Any value other than male or female, including null or a typo, becomes "both".
         */
        public String genderRule() {
            if ("male".equalsIgnoreCase(gender)) return "male";
            if ("female".equalsIgnoreCase(gender)) return "female";
            return "both";
        }

        /**
         * Unknown or null values fall back to "gender".
         */
        public String breedingMode() {
            if ("egg".equalsIgnoreCase(breedingMode)) return "egg";
            if ("magical".equalsIgnoreCase(breedingMode)) return "magical";
            return "gender";
        }

        /**
         * The sample keeps `enabled` false, so the written example file is never picked up as a
         * live race.
         */
        public static Profile example() {
            Profile example = new Profile();
            CustomFormRule rule = new CustomFormRule();
            rule.group = "example_group";
            rule.form = "example_form";
            rule.enabled = true;
            rule.cost = -1;
            example.forms.add(rule);
            return example;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path ROOT = FMLPaths.CONFIGDIR.get().resolve("villager_replacer");
    private static final Path FILE = ROOT.resolve("npc_races.json");
    private static final Path CUSTOM_RACES = ROOT.resolve("dragonminez_CUSTOM_races");
    /**
     * Set once by `get` and never reloaded, so edits to `npc_races.json` need a restart.
     */
    private static Config cached;

    /**
     * The cache is filled with defaults before reading. A malformed file or an I/O error leaves
     * those defaults in place, and errors are ignored.
     */
    public static Config get() {
        if (cached != null) return cached;
        cached = new Config();
        try {
            Files.createDirectories(FILE.getParent());
            Files.createDirectories(CUSTOM_RACES);
            if (Files.exists(FILE)) {
                Config loaded = GSON.fromJson(Files.readString(FILE), Config.class);
                if (loaded != null) cached = loaded;
            } else {
                Files.writeString(FILE, GSON.toJson(cached));
            }
            Path example = CUSTOM_RACES.resolve("example_custom_race.json");
            if (!Files.exists(example)) Files.writeString(example, GSON.toJson(Profile.example()));
        } catch (Exception ignored) {}
        return cached;
    }

    /**
     * Only enabled profiles with a race id can match, because `customRaces` filters them. When two
     * files share a race id, the first in listing order wins.
     */
    public static Profile profile(String race) {
        for (Profile profile : customRaces()) {
            if (profile != null && profile.dragonMineZRace != null && profile.dragonMineZRace.equalsIgnoreCase(race)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Unlike `profile`, this also matches disabled profiles. It returns the first matching file's
     * gender rule, and "both" on a blank race, no match or a read error.
     */
    public static String playerGenderRule(String race) {
        if (race == null || race.isBlank()) return "both";
        get();
        try (Stream<Path> files = Files.list(CUSTOM_RACES)) {
            for (Path path : files.filter(file -> file.getFileName().toString().toLowerCase().endsWith(".json")).toList()) {
                try {
                    Profile profile = GSON.fromJson(Files.readString(path), Profile.class);
                    if (profile != null && profile.dragonMineZRace != null
                        && profile.dragonMineZRace.equalsIgnoreCase(race)) return profile.genderRule();
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return "both";
    }

    /**
     * The folder is read from disk on each call, and a bad file drops only itself. The listing
     * order comes from `Files.list` and is not sorted.
     */
    public static List<Profile> customRaces() {
        get();
        List<Profile> result = new ArrayList<>();
        try (Stream<Path> files = Files.list(CUSTOM_RACES)) {
            files.filter(path -> path.getFileName().toString().toLowerCase().endsWith(".json")).forEach(path -> {
                try {
                    Profile profile = GSON.fromJson(Files.readString(path), Profile.class);
                    if (profile != null && profile.enabled && profile.dragonMineZRace != null && !profile.dragonMineZRace.isBlank()) {
                        result.add(profile);
                    }
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
        return result;
    }

    private NpcRaceConfig() {}
}
