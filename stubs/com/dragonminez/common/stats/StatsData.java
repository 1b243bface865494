// Stand-in for DragonMineZ's per-player data: stats, resources, skills and character.
package com.dragonminez.common.stats;

import com.dragonminez.common.stats.character.Character;
import com.dragonminez.common.stats.character.Stats;

import net.minecraft.nbt.CompoundTag;

public class StatsData {
    private final Stats stats = new Stats();
    private final Resources resources = new Resources();
    private final Skills skills = new Skills();
    private final Character character = new Character();

    public Stats getStats() { return stats; }
    public Resources getResources() { return resources; }
    public Skills getSkills() { return skills; }
    public Character getCharacter() { return character; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Stats", stats.save());
        tag.m_128365_("Resources", resources.save());
        tag.m_128365_("Skills", skills.save());
        tag.m_128365_("Character", character.save());
        return tag;
    }

    public void load(CompoundTag tag) {
        stats.load(tag.m_128469_("Stats"));
        resources.load(tag.m_128469_("Resources"));
        skills.load(tag.m_128469_("Skills"));
        character.load(tag.m_128469_("Character"));
    }
}
