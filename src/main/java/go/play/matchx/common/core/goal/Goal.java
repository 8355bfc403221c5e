/*
 * Splits a level's goal into one limit counter and a list of target counters, all built from the
 * target Goal class. The constructor picks them from the spec, and addScore and applyDrop feed the
 * targets. isComplete ends play when either every target is met or the limit is used up. The
 * running score is kept apart, so it grows for every goal type.
 */
package go.play.matchx.common.core.goal;

import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.core.goal.mode.BonusTimeGoal;
import go.play.matchx.common.core.goal.mode.TimedGoal;

import java.util.ArrayList;
import java.util.List;

/**
 * A level's goal, decoded from goalCode: the tens give the limit (1 moves, 2 seconds, limitValue
 * of them), the units the targets (0 score, 1 bars, 2 arrows).
 */
public class Goal {
	private final go.play.matchx.common.core.goal.target.Goal limit;
	private final List<go.play.matchx.common.core.goal.target.Goal> targets = new ArrayList<go.play.matchx.common.core.goal.target.Goal>();
	private final boolean scoreTarget;
	private long score;

	public Goal(LevelSpec spec) {
		// Example: goalCode 21 gives a TimedGoal of limitValue seconds and one bars target;
		// goalCode 12 gives a moves limit and one target per arrow stack. Any tens digit other
		// than 2 means moves.
		limit = spec.goalCode / 10 == 2 ? new TimedGoal(spec.limitValue) : new BonusTimeGoal(spec.limitValue);

		switch (spec.goalCode % 10) {
		case 1:
			targets.add(new go.play.matchx.common.core.goal.target.Goal(spec.bars.size()));
			break;
		case 2:
			for (int stack : spec.stacks)
				targets.add(new go.play.matchx.common.core.goal.target.Goal(stack));
			break;
		default:
			// A score goal's single target is the first star score.
			targets.add(new go.play.matchx.common.core.goal.target.Goal(spec.starScores[0]));
			break;
		}
		scoreTarget = spec.goalCode % 10 == 0;
	}

	public final go.play.matchx.common.core.goal.target.Goal getCurrent() {
		return limit;
	}

	public final List<go.play.matchx.common.core.goal.target.Goal> goals() {
		return targets;
	}

	public final go.play.matchx.common.core.goal.target.Goal scoreboard() {
		return targets.get(0);
	}

	public final void addScore(long points) {
		score += points;
		// Only score goals count points toward a target; other goal types keep them in score
		// alone.
		if (scoreTarget)
			scoreboard().addScore(points);
	}

	public final long getScore() {
		return score;
	}

	// One count per arrow target, in stack order.
	public final void applyDrop(long[] drops) {
		// drops needs at least one entry per target, or the loop runs past its end.
		for (int i = 0; i < targets.size(); i++)
			targets.get(i).addScore(drops[i]);
	}

	public final boolean isComplete() {
		return isSuspended() || limit.isComplete();
	}

	/**
	 * Every target met: the clock stops.
	 */
	public final boolean isSuspended() {
		for (go.play.matchx.common.core.goal.target.Goal target : targets)
			if (!target.isComplete())
				return false;
		return true;
	}

	public final String goalText() {
		return String.valueOf(score);
	}

	public final void reset() {
		score = 0;
		limit.reset();
		for (go.play.matchx.common.core.goal.target.Goal target : targets)
			target.reset();
	}
}
