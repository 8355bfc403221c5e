package go.play.matchx.common.core;

public enum Square$Bar {
	/**
	 * stObstacle2 has no weaker step, so weakenBar clears it to stNone.
	 */
	stNone, stObstacle1, stObstacle11, stObstacle12, stObstacle2
}
