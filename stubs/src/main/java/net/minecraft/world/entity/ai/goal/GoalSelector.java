// Stand-in for the host (Minecraft 1.21.1): runs a mob's goals by priority and flag
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the game's selector, this one has no disabled control flags, so they never hold goals
 * back.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        int at = 0;
        while (at < goals.size() && goals.get(at).priority <= priority) {
            at++;
        }
        goals.add(at, new WrappedGoal(priority, goal));
    }

    /** Stops goals that can no longer run, starts the best goals that can, then ticks the running ones. */
    public void tick() {
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running && !wrapped.goal.canContinueToUse()) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(w -> !w.running);
        for (WrappedGoal wrapped : goals) {
            if (!wrapped.running && flagsFree(wrapped) && wrapped.goal.canUse()) {
                for (Goal.Flag flag : wrapped.goal.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null && holder.running) {
                        holder.stop();
                    }
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean everyGoal) {
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.running && (everyGoal || wrapped.goal.requiresUpdateEveryTick())) {
                wrapped.goal.tick();
            }
        }
    }

    private boolean flagsFree(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.running && (holder.priority <= candidate.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void start() {
            running = true;
            goal.start();
        }

        private void stop() {
            running = false;
            goal.stop();
        }
    }
}
