package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/** Which DragonMineZ forms generated NPCs may learn, and what they cost; loaded from npc_forms.json. */
public final class NpcFormConfig {
    /** An extra form for one race; its cost overrides the computed one when 0 or more. */
    public static class FormRule {
        public String race = "human";
        public String group = "";
        public String form = "";
        public boolean enabled = true;
        public int cost = -1;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolves to villager_replacer/npc_forms.json under the config directory.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_forms.json");
    private static NpcFormConfig cached;

    /** Whether each race's own DragonMineZ form groups are listed without rules. */
    public boolean autoDiscoverDmzForms = true;
    /** Whether DragonMineZ's stack forms (not tied to a race) are listed too. */
    public boolean includeStackForms = true;
    /** Races whose own forms are never listed, e.g. "majin". */
    public List<String> disabledRaces = new ArrayList<>();
    /** Forms never listed, as "group:form" for every race or "race:group:form" for one. */
    public List<String> disabledForms = new ArrayList<>();
    /** TP cost of a form: baseCost plus costPerUnlockLevel for each unlock level. */
    public int baseCost = 10;
    public int costPerUnlockLevel = 5;
    public List<FormRule> forms = new ArrayList<>();

    /**
     * Loads once per run; a missing file is written with the defaults, and a malformed one leaves
     * the defaults in use.
     */
    public static NpcFormConfig get() {
        if (cached != null) return cached;
        // Defaults are set before reading. Any failure below, including unreadable JSON, returns
        // them, and the file is not read again until restart.
        cached = new NpcFormConfig();
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                NpcFormConfig loaded = GSON.fromJson(Files.readString(FILE), NpcFormConfig.class);
                if (loaded != null) cached = loaded.withDefaults();
            } else {
                // Only a missing file is written; an existing file is never overwritten.
                Files.writeString(FILE, GSON.toJson(cached));
            }
        } catch (Exception ignored) {}
        return cached;
    }

    /** Lists left out of the file read as empty. */
    private NpcFormConfig withDefaults() {
        if (disabledRaces == null) disabledRaces = new ArrayList<>();
        if (disabledForms == null) disabledForms = new ArrayList<>();
        if (forms == null) forms = new ArrayList<>();
        // Rules missing race, group or form are dropped, so cost() can call equalsIgnoreCase on
        // them without null checks.
        forms.removeIf(rule -> rule == null || rule.race == null || rule.group == null || rule.form == null);
        return this;
    }

    public boolean raceEnabled(String race) {
        // Matching ignores case, and null entries are skipped.
        return disabledRaces.stream().noneMatch(r -> r != null && r.equalsIgnoreCase(race));
    }

    public boolean formEnabled(String race, String group, String form) {
        // Example: race "human", group "base", form "f1" is blocked by "base:f1" or
        // "human:base:f1".
        String shared = group + ":" + form;
        String own = race + ":" + shared;
        return disabledForms.stream().noneMatch(f -> f != null && (f.equalsIgnoreCase(shared) || f.equalsIgnoreCase(own)));
    }

    /** An enabled rule's own cost wins when 0 or more; otherwise the cost follows the unlock level. */
    public int cost(String race, String group, String form, int level) {
        // The first enabled matching rule with a cost wins; disabled rules fall through to the
        // computed cost.
        for (FormRule rule : forms) {
            if (rule.enabled && rule.cost >= 0 && rule.race.equalsIgnoreCase(race)
                    && rule.group.equalsIgnoreCase(group) && rule.form.equalsIgnoreCase(form)) return rule.cost;
        }
        // Example: base 10, 5 per level, level 3 gives 25. A negative level counts as 0, and the
        // result is never below 0.
        return Math.max(0, baseCost + costPerUnlockLevel * Math.max(0, level));
    }

    private NpcFormConfig() {}
}
