/*
 * Lists the techniques an NPC can be taught. It starts from fixed built-in entries and appends any
 * skill or technique ids found in the DragonMineZ configs, with stats derived from keywords in the
 * id. `mentioned` and `isTeachingOffer` search chat text after lowercasing and turning hyphens and
 * underscores into spaces. `all` rebuilds the list on each call.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.dragonminez.common.config.TechniqueConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/** Learnable technique catalogue. */
public final class NpcSkillCatalog {
    /**
     * Built-in entries come in the order power, ki, cooldown, cost. Config-loaded entries get
     * derived values.
     */
    public record Entry(String id, String name, String description, int power, int ki, int cooldown, int cost) {}

    private static final List<Entry> ALL = List.of(
        new Entry("ki_blast", "Ki Blast", "Basic ranged ki attack", 10, 5, 20, 5),
        new Entry("ki_wave", "Ki Wave", "Focused beam technique", 30, 15, 60, 8),
        new Entry("galick_gun", "Galick Gun", "Heavy purple beam", 42, 22, 75, 12),
        new Entry("masenko", "Masenko", "Fast focused beam", 38, 18, 65, 10),
        new Entry("kamehameha", "Kamehameha", "Signature full-power wave", 55, 28, 95, 15),
        new Entry("final_flash", "Final Flash", "Massive piercing wave", 70, 36, 120, 20),
        new Entry("big_bang_attack", "Big Bang Attack", "Dense explosive blast", 48, 24, 85, 14),
        new Entry("special_beam_cannon", "Special Beam Cannon", "High-power precision shot", 60, 30, 105, 18),
        new Entry("destructo_disc", "Destructo Disc", "Sharp high-speed ki projectile", 45, 22, 80, 13),
        new Entry("spirit_bomb", "Spirit Bomb", "Slow devastating energy attack", 90, 50, 150, 25),
        new Entry("ki_boost", "Ki Boost", "Temporarily increases Ki attack power", 18, 12, 100, 8),
        new Entry("ki_protection", "Ki Protection", "Reinforces defense with Ki", 16, 10, 100, 8),
        new Entry("ki_sense", "Ki Sense", "Improves target detection and awareness", 0, 4, 40, 6),
        new Entry("dragon_fist", "Dragon Fist", "High-power rushing fighting technique", 65, 18, 120, 18),
        new Entry("super_god_fist", "Super God Fist", "Fast divine-impact fighting technique", 58, 14, 95, 16),
        new Entry("oozaru_fist", "Oozaru Fist", "Brutal rising great-ape technique", 72, 22, 135, 20),
        new Entry("afterimage", "Afterimage", "Quick movement technique", 0, 10, 80, 6),
        new Entry("guard", "Ki Guard", "Reinforces the body with ki", 15, 8, 50, 6)
    );

    /**
     * Scans `all()` in order and returns the first hit. Because normalization turns underscores
     * into spaces, multi-word entries are found through their names. Example: "teach me
     * Final-Flash" becomes "final flash" and matches Final Flash. Generic phrases such as "ki
     * attack" give the first built-in, Ki Blast.
     */
    public static Entry mentioned(String message) {
        String text = normalize(message);
        for (Entry entry : all()) {
            if (text.contains(normalize(entry.name())) || text.contains(entry.id())) return entry;
        }
        if (text.contains("ki attack") || text.contains("energy attack") || text.contains("ki move")) return ALL.get(0);
        return null;
    }

    /** Built-in entries plus any skill and technique ids found in the DragonMineZ configs. */
    public static List<Entry> all() {
        // Built-ins come first and their ids seed the set, so a config id equal to a built-in
        // keeps the built-in's stats.
        ArrayList<Entry> result = new ArrayList<>(ALL);
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Entry entry : result) ids.add(entry.id());
        try {
            SkillsConfig skills = ConfigManager.getSkillsConfig();
            if (skills != null) {
                ids.addAll(skills.getSkills().keySet());
                ids.addAll(skills.getKiSkills());
                ids.addAll(skills.getStrikeSkills());
            }
            TechniqueConfig techniques = ConfigManager.getTechniqueConfig();
            if (techniques != null) {
                ids.addAll(techniques.getKiAttacks().keySet());
                ids.addAll(techniques.getStrikeAttacks().keySet());
            }
        } catch (Throwable ignored) {}
        for (String raw : ids) {
            String id = normalizeId(raw);
            if (id.isBlank() || result.stream().anyMatch(entry -> entry.id().equals(id))) continue;
            // An id containing any listed keyword is a ki technique with 40/20/80. Other ids get
            // 32/8/55, and both get cost 10. Example: "Solar Flare" becomes `solar_flare`, has no
            // keyword, and gets 32/8/55.
            boolean ki = id.contains("ki") || id.contains("beam") || id.contains("blast")
                || id.contains("wave") || id.contains("bomb") || id.contains("cannon");
            result.add(new Entry(id, pretty(id), "Loaded from DragonMineZ or an installed addon", ki ? 40 : 32, ki ? 20 : 8, ki ? 80 : 55, 10));
        }
        // Returns an unmodifiable copy, so callers cannot alter the catalogue.
        return List.copyOf(result);
    }

    public static boolean isTeachingOffer(String message) {
        String text = normalize(message);
        return text.contains("want to learn") || text.contains("wanna learn")
            || text.contains("teach you") || text.contains("learn a ki");
    }

    private static String normalize(String value) { return (value == null ? "" : value).toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' '); }

    /**
     * Runs of non-alphanumerics become one underscore, and edge underscores are trimmed. Example:
     * " Big Bang-Attack! " becomes `big_bang_attack`, which then matches the built-in and is
     * skipped.
     */
    private static String normalizeId(String value) {
        if (value == null) return "";
        String id = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        return id.replaceAll("^_+|_+$", "");
    }

    /**
     * Capitalizes each underscore-separated part and joins the parts with spaces. Example:
     * `dragon_fist` becomes "Dragon Fist".
     */
    private static String pretty(String id) {
        StringBuilder result = new StringBuilder();
        for (String part : id.split("_")) {
            if (part.isBlank()) continue;
            result.append(result.isEmpty() ? "" : " ")
                .append(Character.toUpperCase(part.charAt(0)))
                .append(part.substring(1));
        }
        return result.toString();
    }

    private NpcSkillCatalog() {}
}
