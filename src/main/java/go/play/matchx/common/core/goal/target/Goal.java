/*
 * Counts units up from zero toward a fixed targetCount and reports done once that count is
 * reached.
 */
package go.play.matchx.common.core.goal.target;

/**
 * A count of units toward one target: points, bars, arrows or moves.
 */
public class Goal {
	protected final long targetCount;
	protected long count;

	public Goal(long targetCount) {
		this.targetCount = targetCount;
	}

	public final long remaining() {
		// Never negative: a count past the target shows 0 left.
		return Math.max(0, targetCount - count);
	}

	public final boolean isComplete() {
		// A target of 0 is complete from the start.
		return count >= targetCount;
	}

	public String label() {
		return String.valueOf(remaining());
	}

	public final void addScore(long n) {
		count += n;
	}

	// Only a time limit counts time.
	public void tick(long ms) {
	}

	public final boolean isTimeUp() {
		return isComplete();
	}

	public final int getTargetCount() {
		// Narrowed to int, so targets beyond the int range would wrap.
		return (int) targetCount;
	}

	public final void reset() {
		count = 0;
	}
}
