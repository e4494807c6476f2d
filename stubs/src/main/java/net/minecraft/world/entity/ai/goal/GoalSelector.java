// Stand-in for Minecraft's GoalSelector: runs goals by priority, each flag held by at most one running goal.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Each tick: running goals that cannot continue are stopped; then every idle goal whose flags
 * are free (or held by an interruptible goal of a worse priority, i.e. a higher number) and that
 * can be used is started, stopping the holders; then every running goal ticks.
 */
public class GoalSelector {
    public static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

        public int getPriority() { return priority; }
        public Goal getGoal() { return goal; }
        public boolean isRunning() { return running; }

        boolean canBeReplacedBy(WrappedGoal other) { return goal.isInterruptable() && other.priority < priority; }
        void start() { if (!running) { running = true; goal.start(); } }
        void stop() { if (running) { running = false; goal.stop(); } }
    }

    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    /**
     * Each new goal is inserted after every goal of equal or better priority, so the list stays
     * sorted by priority, with ties kept in insertion order, and the start pass tries the best
     * priorities first. Minecraft's selector keeps goals in a linked set in insertion order and
     * does not sort them.
     */
    public void addGoal(int priority, Goal goal) {
        WrappedGoal w = new WrappedGoal(priority, goal);
        int i = 0;
        while (i < availableGoals.size() && availableGoals.get(i).priority <= priority) i++;
        availableGoals.add(i, w);
    }

    public void removeGoal(Goal goal) {
        availableGoals.removeIf(w -> {
            if (w.goal != goal) return false;
            w.stop();
            lockedFlags.values().removeIf(x -> x == w);
            return true;
        });
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal w : List.copyOf(availableGoals)) if (filter.test(w.goal)) removeGoal(w.goal);
    }

    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.running && (anyDisabled(w.goal.getFlags()) || !w.goal.canContinueToUse())) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.running);
        for (WrappedGoal w : availableGoals) {
            if (w.running || anyDisabled(w.goal.getFlags())) continue;
            boolean free = true;
            for (Goal.Flag f : w.goal.getFlags()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null && !holder.canBeReplacedBy(w)) { free = false; break; }
            }
            if (!free || !w.goal.canUse()) continue;
            for (Goal.Flag f : w.goal.getFlags()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null) holder.stop();
                lockedFlags.put(f, w);
            }
            w.start();
        }
        for (WrappedGoal w : availableGoals) if (w.running) w.goal.tick();
    }

    private boolean anyDisabled(EnumSet<Goal.Flag> flags) {
        for (Goal.Flag f : flags) if (disabledFlags.contains(f)) return true;
        return false;
    }

    public List<WrappedGoal> getAvailableGoals() { return availableGoals; }
    public List<WrappedGoal> getRunningGoals() { return availableGoals.stream().filter(WrappedGoal::isRunning).toList(); }
    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }
    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }
}
