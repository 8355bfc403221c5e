/*
 * Checks the goal model. A Goal built from a LevelSpec's goal code and limit pairs a limit with a
 * target. It reports suspended once the target is met, and complete when the target is met or the
 * limit runs out. reset restores both.
 */
package go.play.matchx.common.core.goal;

import static org.junit.jupiter.api.Assertions.*;

import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.core.goal.mode.TimedGoal;
import java.util.Map;
import org.junit.jupiter.api.Test;

class GoalTest {
	private static LevelSpec spec(int goalCode, int limitValue) {
		LevelSpec spec = new LevelSpec(null);
		spec.goalCode = goalCode;
		spec.limitValue = limitValue;
		spec.starScores = new int[] { 300, 500, 700 };
		return spec;
	}

	@Test
	void scoreTargetWithMovesLimit() {
		// Goal code 10 counts moves: ticking 60 s changes nothing, one move leaves label 1, and
		// reaching 300, the first star score, meets the target.
		Goal goal = new Goal(spec(10, 2));
		assertFalse(goal.getCurrent() instanceof TimedGoal);
		goal.addScore(200);
		assertFalse(goal.isSuspended());
		goal.getCurrent().tick(60000);
		goal.getCurrent().addScore(1);
		assertFalse(goal.isComplete());
		assertEquals("1", goal.getCurrent().label());
		goal.addScore(100);
		assertTrue(goal.isSuspended());
		assertTrue(goal.isComplete());
		assertEquals(300, goal.getScore());
		assertEquals("300", goal.goalText());

		goal.reset();
		assertFalse(goal.isComplete());
		assertEquals(0, goal.getScore());
		assertEquals("2", goal.getCurrent().label());
		// Using both moves completes the level without meeting the target, so it is not suspended.
		goal.getCurrent().addScore(2);
		assertTrue(goal.isComplete());
		assertFalse(goal.isSuspended());
	}

	@Test
	void barsTargetCountsBrokenBarsNotPoints() {
		// Code 11 needs one broken bar per entry in the bars map, two here; points only add to the
		// score.
		LevelSpec spec = spec(11, 20);
		spec.bars = Map.of(3, 1, 4, 1);
		Goal goal = new Goal(spec);
		goal.addScore(1000);
		assertFalse(goal.isSuspended());
		goal.scoreboard().addScore(1);
		assertFalse(goal.isComplete());
		goal.scoreboard().addScore(1);
		assertTrue(goal.isSuspended());
		assertEquals(1000, goal.getScore());
	}

	@Test
	void arrowTargetsWithTimeLimit() {
		LevelSpec spec = spec(22, 90);
		spec.stacks = new int[] { 2, 1, 0 };
		Goal goal = new Goal(spec);
		assertEquals(3, goal.goals().size());
		assertEquals("90", goal.getCurrent().label());
		// Taking 1500 ms off 90 s leaves 88.5 s, which is shown as 88.
		goal.getCurrent().tick(1500);
		assertEquals("88", goal.getCurrent().label());
		// Drops count per stack: after {1,1,0}, stack one still needs 1, which {1,0,0} supplies.
		goal.applyDrop(new long[] { 1, 1, 0 });
		assertFalse(goal.isSuspended());
		goal.applyDrop(new long[] { 1, 0, 0 });
		assertTrue(goal.isSuspended());

		goal.reset();
		assertFalse(goal.isSuspended());
		// 89999 ms leaves 1 ms, so only the final tick reaches zero.
		goal.getCurrent().tick(89999);
		assertFalse(goal.isComplete());
		goal.getCurrent().tick(1);
		assertTrue(goal.getCurrent().isTimeUp());
		assertTrue(goal.isComplete());
	}
}
