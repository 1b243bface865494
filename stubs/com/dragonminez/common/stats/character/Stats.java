// Stand-in for DragonMineZ's six core stats.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Stats {
    private int strength = 5;
    private int strikePower = 5;
    private int resistance = 5;
    private int vitality = 5;
    private int kiPower = 5;
    private int energy = 5;

    public int getStrength() { return strength; }
    public void setStrength(int value) { strength = Math.max(0, value); }
    public void addStrength(int value) { setStrength(strength + value); }
    public int getStrikePower() { return strikePower; }
    public void setStrikePower(int value) { strikePower = Math.max(0, value); }
    public void addStrikePower(int value) { setStrikePower(strikePower + value); }
    public int getResistance() { return resistance; }
    public void setResistance(int value) { resistance = Math.max(0, value); }
    public void addResistance(int value) { setResistance(resistance + value); }
    public int getVitality() { return vitality; }
    public void setVitality(int value) { vitality = Math.max(0, value); }
    public void addVitality(int value) { setVitality(vitality + value); }
    public int getKiPower() { return kiPower; }
    public void setKiPower(int value) { kiPower = Math.max(0, value); }
    public void addKiPower(int value) { setKiPower(kiPower + value); }
    public int getEnergy() { return energy; }
    public void setEnergy(int value) { energy = Math.max(0, value); }
    public void addEnergy(int value) { setEnergy(energy + value); }
    public int getTotalStats() { return strength + strikePower + resistance + vitality + kiPower + energy; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("STR", strength);
        tag.m_128405_("SKP", strikePower);
        tag.m_128405_("RES", resistance);
        tag.m_128405_("VIT", vitality);
        tag.m_128405_("PWR", kiPower);
        tag.m_128405_("ENE", energy);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.m_128456_()) return;
        strength = tag.m_128451_("STR");
        strikePower = tag.m_128451_("SKP");
        resistance = tag.m_128451_("RES");
        vitality = tag.m_128451_("VIT");
        kiPower = tag.m_128451_("PWR");
        energy = tag.m_128451_("ENE");
    }
}
