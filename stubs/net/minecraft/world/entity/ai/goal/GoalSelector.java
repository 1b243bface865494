// Stand-in for Minecraft's goal selector: goals by priority (lower first); a running goal holds its
// flags, and a goal of strictly lower priority number may take them over.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private int ticks;

    public void addGoal(int priority, Goal goal) {
        // The same goal added twice makes two entries here, while the game's selector keeps a set
        // and ignores the repeat.
        entries.add(new Entry(priority, goal));
        entries.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void removeGoal(Goal goal) { removeAllGoals(g -> g == goal); }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Entry e : List.copyOf(entries)) {
            if (!filter.test(e.goal)) continue;
            if (e.running) stop(e);
            entries.remove(e);
        }
    }

    /** Run from the mob's tick: every other tick goals stop and start, running goals tick. */
    public void tick() {
        boolean full = ticks++ % 2 == 0;
        if (full) {
            for (Entry e : List.copyOf(entries)) if (e.running && !e.goal.canContinueToUse()) stop(e);
            for (Entry e : List.copyOf(entries)) if (!e.running && canTakeOver(e) && e.goal.canUse()) {
                for (Entry other : entries) if (other.running && shareFlags(other, e)) stop(other);
                e.running = true;
                e.goal.start();
            }
        }
        for (Entry e : List.copyOf(entries)) if (e.running && (full || e.goal.requiresUpdateEveryTick())) e.goal.tick();
    }

    private boolean canTakeOver(Entry e) {
        for (Entry other : entries) {
            if (other.running && shareFlags(other, e) && (other.priority <= e.priority || !other.goal.isInterruptable())) return false;
        }
        return true;
    }

    private static boolean shareFlags(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.getFlags()) if (b.goal.getFlags().contains(f)) return true;
        return false;
    }

    private static void stop(Entry e) {
        e.running = false;
        e.goal.stop();
    }
}
