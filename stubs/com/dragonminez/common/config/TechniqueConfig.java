// Stand-in for DragonMineZ's technique config: ki attacks and strike attacks by id, with their damage.
package com.dragonminez.common.config;

import java.util.Map;

public class TechniqueConfig {
    private final Map<String, Integer> kiAttacks;
    private final Map<String, Integer> strikeAttacks;

    public TechniqueConfig(Map<String, Integer> kiAttacks, Map<String, Integer> strikeAttacks) {
        this.kiAttacks = kiAttacks;
        this.strikeAttacks = strikeAttacks;
    }

    public Map<String, Integer> getKiAttacks() { return kiAttacks; }
    public Map<String, Integer> getStrikeAttacks() { return strikeAttacks; }
}
