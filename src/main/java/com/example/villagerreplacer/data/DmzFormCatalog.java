/*
 * Builds the list of transformation forms that one race's NPCs may use, merging three sources:
 * race form groups from ConfigManager, shared stack form groups, and manual rules in
 * NpcFormConfig.forms. Discovered forms must pass formEnabled, and every candidate must be allowed
 * by the race's NpcRaceConfig profile. The stack and rule sources skip any group and id pair
 * already listed (case-insensitive), so earlier sources win. The result is sorted by group and
 * then id. find and exists rebuild the whole list on each call, while getData and animation read
 * form data straight from ConfigManager.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class DmzFormCatalog {
    /**
     * stack is true for stack-source forms and for rule forms whose group resolves as a stack
     * group.
     */
    public record Entry(String race, String group, String id, String name, int unlockLevel, int cost, boolean stack) {
        public String key() { return VillagerTrainingData.formKey(group, id); }
    }

    private DmzFormCatalog() {}

    public static List<Entry> forRace(String race) {
        // The race is normalized once, and every entry carries that normalized name rather than
        // the caller's spelling.
        String safeRace = VillagerCharacterData.normalizeRace(race);
        NpcFormConfig cfg = NpcFormConfig.get();
        List<Entry> out = new ArrayList<>();
        // Discovery runs only when the race is enabled and autoDiscoverDmzForms is set. A null
        // unlock level counts as 0, and the cost comes from formCost at that level.
        if (cfg.raceEnabled(safeRace) && cfg.autoDiscoverDmzForms) {
            Map<String, FormConfig> groups = ConfigManager.getAllFormsForRace(safeRace);
            for (var groupEntry : groups.entrySet()) {
                FormConfig group = groupEntry.getValue();
                if (group == null) continue;
                // A blank group name falls back to the map key, and that name is what formEnabled,
                // the profile check and the entry all see.
                String groupName = group.getGroupName().isBlank() ? groupEntry.getKey() : group.getGroupName();
                for (FormConfig.FormData form : group.getForms().values()) {
                    // Forms without a usable name are skipped, because the name doubles as the id.
                    if (form == null || form.getName() == null || form.getName().isBlank()) continue;
                    String id = form.getName();
                    if (cfg.formEnabled(safeRace, groupName, id) && customRaceAllows(safeRace, groupName, id)) {
                        out.add(new Entry(safeRace, groupName, id, pretty(id),
                                form.getUnlockOnSkillLevel() == null ? 0 : form.getUnlockOnSkillLevel(),
                                formCost(safeRace, groupName, id, form.getUnlockOnSkillLevel() == null ? 0 : form.getUnlockOnSkillLevel()),
                                false));
                    }
                }
            }
        }

        // Stack forms can be added for any race, but only when includeStackForms is also set. A
        // group and id already taken by a race form is not added again.
        if (cfg.includeStackForms && cfg.autoDiscoverDmzForms) {
            for (var groupEntry : ConfigManager.getAllStackForms().entrySet()) {
                FormConfig group = groupEntry.getValue();
                if (group == null) continue;
                String groupName = group.getGroupName().isBlank() ? groupEntry.getKey() : group.getGroupName();
                for (FormConfig.FormData form : group.getForms().values()) {
                    if (form == null || form.getName() == null || form.getName().isBlank()) continue;
                    String id = form.getName();
                    if (cfg.formEnabled(safeRace, groupName, id) && customRaceAllows(safeRace, groupName, id) && !contains(out, groupName, id)) {
                        int level = form.getUnlockOnSkillLevel() == null ? 0 : form.getUnlockOnSkillLevel();
                        out.add(new Entry(safeRace, groupName, id, pretty(id), level, formCost(safeRace, groupName, id, level), true));
                    }
                }
            }
        }

        // A manual rule applies only to its own race, and only while getData still resolves the
        // form. A rule naming a form that ConfigManager no longer has is dropped. A rule cost of 0
        // or more is used as is; a negative cost falls back to cfg.cost at the form's unlock
        // level.
        for (NpcFormConfig.FormRule rule : cfg.forms) {
            if (safeRace.equalsIgnoreCase(rule.race) && rule.enabled && customRaceAllows(safeRace,rule.group,rule.form) && !contains(out, rule.group, rule.form) && existsInDmz(safeRace, rule.group, rule.form)) {
                FormConfig.FormData data = getData(safeRace, rule.group, rule.form);
                int level = data == null || data.getUnlockOnSkillLevel() == null ? 0 : data.getUnlockOnSkillLevel();
                out.add(new Entry(safeRace, rule.group, rule.form, pretty(rule.form), level, rule.cost >= 0 ? rule.cost : cfg.cost(safeRace,rule.group,rule.form,level), isStack(rule.group)));
            }
        }
        // Case-insensitive ordering, so group "base" sorts before "Super".
        out.sort(Comparator.comparing(Entry::group, String.CASE_INSENSITIVE_ORDER).thenComparing(Entry::id, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    public static Entry find(String race, String group, String id) {
        // Returns the first case-insensitive match in the freshly built list, or null.
        for (Entry e : forRace(race)) if (e.group.equalsIgnoreCase(group) && e.id.equalsIgnoreCase(id)) return e;
        return null;
    }

    public static boolean exists(String race, String group, String id) { return find(race, group, id) != null; }

    /**
     * Race groups are checked first. If the group is absent or lacks the id, the stack group of
     * the same name is tried. Null means neither has it.
     */
    public static FormConfig.FormData getData(String race, String group, String id) {
        FormConfig f = ConfigManager.getFormGroup(race, group);
        if (f != null) { FormConfig.FormData data = f.getForm(id); if (data != null) return data; }
        FormConfig stack = ConfigManager.getStackFormGroup(group);
        return stack == null ? null : stack.getForm(id);
    }

    public static String animation(String race, String group, String id) {
        FormConfig.FormData data = getData(race, group, id);
        // A missing form or a blank animation falls back to "transf.generic".
        return data == null || data.getTransformationAnimation().isBlank() ? "transf.generic" : data.getTransformationAnimation();
    }

    private static boolean existsInDmz(String race, String group, String id) { return getData(race, group, id) != null; }
    /**
     * A race with no profile allows every form.
     */
    private static boolean customRaceAllows(String race,String group,String form){ NpcRaceConfig.Profile p=NpcRaceConfig.profile(race); return p == null || p.allowsForm(group,form); }
    /**
     * The first profile rule that matches and has a non-negative cost sets the price. Otherwise
     * NpcFormConfig prices the form from its unlock level.
     */
    private static int formCost(String race,String group,String form,int level){ NpcRaceConfig.Profile p=NpcRaceConfig.profile(race); if(p != null && p.forms != null) for(NpcRaceConfig.CustomFormRule r:p.forms) if(r != null && r.matches(group,form) && r.cost >= 0) return r.cost; return NpcFormConfig.get().cost(race,group,form,level); }
    private static boolean isStack(String group) { return ConfigManager.getStackFormGroup(group) != null; }
    private static boolean contains(List<Entry> list, String group, String id) { return list.stream().anyMatch(e -> e.group.equalsIgnoreCase(group) && e.id.equalsIgnoreCase(id)); }
    /**
     * Underscores and hyphens become spaces and only the first letter is upper-cased:
     * "super_saiyan-2" gives "Super saiyan 2". If nothing is left after trimming, as with "___",
     * the raw id is returned.
     */
    private static String pretty(String id) { String s = id.replace('_',' ').replace('-',' ').trim(); return s.isEmpty() ? id : Character.toUpperCase(s.charAt(0)) + s.substring(1); }
}
