// Stand-in for DragonMineZ's player skills: a level per skill id, capped by ConfigManager's skill table.
package com.dragonminez.common.stats;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;

import net.minecraft.nbt.CompoundTag;

public class Skills {
    private final Map<String, Integer> levels = new LinkedHashMap<>();

    public boolean hasSkill(String id) { return levels.getOrDefault(id, 0) > 0; }
    public int getSkillLevel(String id) { return levels.getOrDefault(id, 0); }
    public void setSkillLevel(String id, int level) {
        if (level <= 0) levels.remove(id);
        else levels.put(id, level);
    }

    /** The table's maximum for a known skill, else 0. */
    public int getMaxSkillLevel(String id) {
        SkillsConfig.Skill skill = ConfigManager.getSkillsConfig().getSkills().get(id);
        return skill == null ? 0 : skill.getMaxLevel();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        levels.forEach(tag::m_128405_);
        return tag;
    }

    public void load(CompoundTag tag) {
        levels.clear();
        for (String key : tag.m_128431_()) setSkillLevel(key, tag.m_128451_(key));
    }
}
