// Stand-in for Minecraft 1.20.1's GoalSelector: starts goals that can use, ticks running ones,
// stops those that can't continue. Goals run by priority order; flags are not contended.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    public void tick() {
        List<WrappedGoal> goals = availableGoals.stream().sorted(Comparator.comparingInt(WrappedGoal::m_26012_)).toList();
        for (WrappedGoal wrapped : goals) {
            Goal goal = wrapped.m_26015_();
            if (wrapped.m_7620_()) {
                if (goal.m_8045_()) {
                    goal.m_8037_();
                } else {
                    wrapped.setRunning(false);
                    goal.m_8041_();
                }
            } else if (goal.m_8036_()) {
                wrapped.setRunning(true);
                goal.m_8056_();
                goal.m_8037_();
            }
        }
    }
}
