/*
 * Counts elapsed milliseconds toward the limit through tick.
 */
package go.play.matchx.common.core.goal.mode;

import go.play.matchx.common.core.goal.target.Goal;

/**
 * The time limit, counted in milliseconds.
 */
public class TimedGoal extends Goal {

	public TimedGoal(long seconds) {
		super(seconds * 1000);
	}

	@Override
	public void tick(long ms) {
		addScore(ms);
	}

	// whole seconds left
	@Override
	public String label() {
		// Example: 12500 ms left shows "12".
		return String.valueOf(remaining() / 1000);
	}
}
