/*
 * Fighting roles with their display labels. VillagerCombatData.cycle steps through them by
 * ordinal, so declaration order sets the cycle.
 */
package com.example.villagerreplacer.data;

/** A villager's fighting role. */
public enum VillagerCombatType {
    NONE("Civilian"),
    GUARD("Guard"),
    WARRIOR("Warrior"),
    SUPPORT("Support"),
    THUG("Thug");

    private final String displayName;

    VillagerCombatType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }
}
