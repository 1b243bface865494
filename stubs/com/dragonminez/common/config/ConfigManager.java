// Stand-in for DragonMineZ's config manager: its built-in table of races' forms and appearance, stack forms, skills and techniques.
package com.dragonminez.common.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dragonminez.common.config.FormConfig.FormData;

public final class ConfigManager {
    private static final Map<String, Map<String, FormConfig>> RACE_FORMS = new LinkedHashMap<>();
    private static final Map<String, FormConfig> STACK_FORMS = new LinkedHashMap<>();
    private static final Map<String, RaceCharacterConfig> RACE_CHARACTERS = new LinkedHashMap<>();
    private static final SkillsConfig SKILLS;
    private static final TechniqueConfig TECHNIQUES;

    static {
        race("human", new FormConfig("humanforms", new FormData("fullpower", 1, "transf.generic"), new FormData("potentialunleashed", 5, "transf.generic")));
        race("saiyan", new FormConfig("ssgrades", new FormData("supersaiyan", 1, "transf.ssj"), new FormData("supersaiyan2", 3, "transf.ssj")),
                new FormConfig("oozaru", new FormData("oozaru", 1, "transf.oozaru")));
        race("namekian", new FormConfig("namekforms", new FormData("giant", 1, "transf.generic"), new FormData("orange", 4, "transf.generic")));
        race("bioandroid", new FormConfig("bioevolution", new FormData("semiperfect", 1, "transf.generic"), new FormData("perfect", 3, "transf.generic")));
        race("frostdemon", new FormConfig("frostforms", new FormData("second", 1, "transf.generic"), new FormData("final", 3, "transf.generic")));
        race("majin", new FormConfig("majinforms", new FormData("evil", 1, "transf.generic"), new FormData("super", 3, "transf.generic")));
        STACK_FORMS.put("kaioken", new FormConfig("kaioken", new FormData("kaioken", 1, "transf.kaioken"), new FormData("kaioken_x10", 4, "transf.kaioken")));
        RACE_CHARACTERS.put("human", new RaceCharacterConfig("none"));
        RACE_CHARACTERS.put("saiyan", new RaceCharacterConfig("none", "tail"));
        RACE_CHARACTERS.put("namekian", new RaceCharacterConfig("antennae", "long_antennae", "short_antennae"));
        RACE_CHARACTERS.put("bioandroid", new RaceCharacterConfig("crest", "perfect_crest"));
        RACE_CHARACTERS.put("frostdemon", new RaceCharacterConfig("horns", "dome"));
        RACE_CHARACTERS.put("majin", new RaceCharacterConfig("antenna"));
        Map<String, SkillsConfig.Skill> skills = new LinkedHashMap<>();
        for (String id : List.of("kicontrol", "kimanipulation", "kiinfusion", "meditation", "fly", "jump")) skills.put(id, new SkillsConfig.Skill(10));
        SKILLS = new SkillsConfig(skills, List.of("kicontrol", "kimanipulation", "kiinfusion"), List.of("jump"));
        TECHNIQUES = new TechniqueConfig(Map.of("kamehameha", 55, "deathbeam", 35, "kienzan", 45), Map.of("meteorcrash", 30, "wolffangfist", 25));
    }

    private ConfigManager() {
    }

    private static void race(String race, FormConfig... groups) {
        Map<String, FormConfig> map = new LinkedHashMap<>();
        for (FormConfig group : groups) map.put(group.getGroupName(), group);
        RACE_FORMS.put(race, map);
    }

    /** Empty for a race the table does not know. */
    public static Map<String, FormConfig> getAllFormsForRace(String race) { return RACE_FORMS.getOrDefault(race, Map.of()); }
    public static FormConfig getFormGroup(String race, String group) { return getAllFormsForRace(race).get(group); }
    public static Map<String, FormConfig> getAllStackForms() { return STACK_FORMS; }
    public static FormConfig getStackFormGroup(String group) { return STACK_FORMS.get(group); }
    public static RaceCharacterConfig getRaceCharacter(String race) { return RACE_CHARACTERS.get(race); }
    public static SkillsConfig getSkillsConfig() { return SKILLS; }
    public static TechniqueConfig getTechniqueConfig() { return TECHNIQUES; }
}
