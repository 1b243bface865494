// Stand-in for Minecraft's ageable mob: negative age is a baby, which grows up as it ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int m_146764_() { return age; }
    public int getAge() { return m_146764_(); }
    public void m_146762_(int value) { age = value; }
    public void setAge(int value) { m_146762_(value); }
    @Override public boolean m_6162_() { return age < 0; }
    public void m_6863_(boolean baby) { age = baby ? -24000 : 0; }
    public void setBaby(boolean baby) { m_6863_(baby); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_() == null || m_9236_().f_46443_ || !m_6084_()) return;
        if (age < 0) age++;
        else if (age > 0) age--;
    }
}
