// Stand-in for DragonMineZ's character: race, gender and appearance values, saved to and loaded from a tag.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Character {
    private String race = "human";
    private String gender = "male";
    private final CompoundTag appearance = new CompoundTag();

    public String getRace() { return race; }
    public void setRace(String value) { race = value; }
    public String getGender() { return gender; }
    public void setGender(String value) { gender = value; }
    public CompoundTag appearance() { return appearance; }

    public CompoundTag save() {
        CompoundTag tag = appearance.m_6426_();
        tag.m_128359_("Race", race);
        tag.m_128359_("Gender", gender);
        return tag;
    }

    /** Loads a saved character; a tag without race or gender keeps the current ones. */
    public void load(CompoundTag tag) {
        for (String key : tag.m_128431_()) {
            if (key.equals("Race")) race = tag.m_128461_(key);
            else if (key.equals("Gender")) gender = tag.m_128461_(key);
            else appearance.m_128365_(key, tag.m_128423_(key).m_6426_());
        }
    }
}
