// Stand-in for DragonMineZ's player resources: training points and alignment.
package com.dragonminez.common.stats;

import net.minecraft.nbt.CompoundTag;

public class Resources {
    private float trainingPoints;
    private int alignment = 50;

    public float getTrainingPoints() { return trainingPoints; }
    public void setTrainingPoints(float value) { trainingPoints = Math.max(0, value); }
    public void removeTrainingPoints(float value) { setTrainingPoints(trainingPoints - value); }
    public int getAlignment() { return alignment; }
    public void setAlignment(int value) { alignment = Math.max(0, Math.min(100, value)); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("TrainingPoints", trainingPoints);
        tag.m_128405_("Alignment", alignment);
        return tag;
    }

    public void load(CompoundTag tag) {
        trainingPoints = tag.m_128457_("TrainingPoints");
        alignment = tag.m_128441_("Alignment") ? tag.m_128451_("Alignment") : 50;
    }
}
