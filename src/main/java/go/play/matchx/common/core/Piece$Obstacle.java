package go.play.matchx.common.core;

public enum Piece$Obstacle {
	/**
	 * weakenObstacle walks stObstacle12, stObstacle11, stObstacle1, then stNone.
	 */
	stNone, stObstacle1, stObstacle11, stObstacle12
}
