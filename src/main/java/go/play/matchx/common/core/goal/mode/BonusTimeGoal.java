/*
 * Keeps the base counter unchanged, with the number of moves as its target.
 */
package go.play.matchx.common.core.goal.mode;

import go.play.matchx.common.core.goal.target.Goal;

/**
 * The moves limit: one unit per valid move.
 */
public class BonusTimeGoal extends Goal {

	public BonusTimeGoal(long moves) {
		super(moves);
	}
}
