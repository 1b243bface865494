// Stand-in for Minecraft's AI goal: a mob's GoalSelector starts, ticks and stops it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }

    public boolean isInterruptable() { return true; }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    /** Goals that do not need it are ticked every other tick, as the game does. */
    public boolean requiresUpdateEveryTick() { return false; }

    public void setFlags(EnumSet<Flag> value) { flags = EnumSet.copyOf(value); }
    public EnumSet<Flag> getFlags() { return flags; }
}
