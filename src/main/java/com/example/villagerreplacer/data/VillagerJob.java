/*
 * Lists each job a villager can hold, each paired with a display label, and turns stored job names
 * back into constants.
 */
package com.example.villagerreplacer.data;

public enum VillagerJob {
    CIVILIAN("Civilian"),
    FARMER("Farmer"),
    FLETCHER("Fletcher"),
    LIBRARIAN("Librarian"),
    CARTOGRAPHER("Cartographer"),
    ARMORER("Armorer"),
    WEAPONSMITH("Weaponsmith"),
    TOOLSMITH("Toolsmith"),
    MASON("Mason"),
    LEATHERWORKER("Leatherworker"),
    BUTCHER("Butcher"),
    SHEPHERD("Shepherd"),
    FISHERMAN("Fisherman"),
    CLERIC("Cleric"),
    MINER("Miner"),
    ALCHEMIST("Alchemist"),
    OCEANOGRAPHER("Oceanographer"),
    OCCULTIST("Occultist"),
    HORTICULTURIST("Horticulturist"),
    HERBOLOGIST("Herbologist"),
    BOTANIST("Botanist"),
    CHEF("Chef"),
    COOK("Cook"),
    BUILDER("Builder"),
    LUMBERJACK("Lumberjack"),
    ASSISTANT("Assistant"),
    BLACKSMITH("Blacksmith"),
    FISHER("Fisher"),
    EXPLORER("Explorer"),
    MERCHANT("Merchant"),
    DOCTOR("Doctor"),
    GUARD("Guard"),
    ROYAL_GUARD("Royal Guard"),
    WARRIOR("Warrior"),
    COMMANDER("Commander"),
    KING("King"),
    JUDGE("Judge"),
    LEADER("Village Leader");

    private final String displayName;

    VillagerJob(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    public VillagerJob next() {
        VillagerJob[] values = values();
        // Wraps around after the last constant, so LEADER.next() is CIVILIAN; adding or reordering
        // constants changes the cycle.
        return values[(ordinal() + 1) % values.length];
    }

    public static VillagerJob parse(String value) {
        // Matching ignores case but not spacing, so "royal_guard" gives ROYAL_GUARD while the
        // label "Royal Guard" falls back to CIVILIAN. Null, blank and unknown values also fall
        // back to CIVILIAN.
        if (value == null || value.isBlank()) return CIVILIAN;
        try {
            return VillagerJob.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return CIVILIAN;
        }
    }
}
