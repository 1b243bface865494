// Stand-in for DragonMineZ's skills config: each skill with its maximum level, and the ki and strike skill ids.
package com.dragonminez.common.config;

import java.util.List;
import java.util.Map;

public class SkillsConfig {
    public static class Skill {
        private final int maxLevel;

        public Skill(int maxLevel) {
            this.maxLevel = maxLevel;
        }

        public int getMaxLevel() { return maxLevel; }
    }

    private final Map<String, Skill> skills;
    private final List<String> kiSkills;
    private final List<String> strikeSkills;

    public SkillsConfig(Map<String, Skill> skills, List<String> kiSkills, List<String> strikeSkills) {
        this.skills = skills;
        this.kiSkills = kiSkills;
        this.strikeSkills = strikeSkills;
    }

    public Map<String, Skill> getSkills() { return skills; }
    public List<String> getKiSkills() { return kiSkills; }
    public List<String> getStrikeSkills() { return strikeSkills; }
}
