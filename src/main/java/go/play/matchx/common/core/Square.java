/*
 * Bar layer of a grid cell; weakenBar removes one level per call and isBlocked reports any bar
 * present.
 */
package go.play.matchx.common.core;

public final class Square {
	public enum Bar {
		stNone, stObstacle1, stObstacle11, stObstacle12, stObstacle2
	}

	private Bar bar;
	
	public Square() {
		bar = Bar.stNone;
	}

	// Clone copy constructor
	public Square(Square src) {
		this.bar = src.bar;
	}
	
	public final Bar getBar() {
		return this.bar;
	}
	
	public final void setBar(Bar newBar) {
		this.bar = newBar;
	}

	public final void weakenBar() {
		// stObstacle12 steps to stObstacle11 and then stObstacle1; stObstacle1 and stObstacle2
		// drop straight to stNone.
		switch (this.bar) {
		case stObstacle12:
			this.bar = Bar.stObstacle11;
			break;
		case stObstacle11:
			this.bar = Bar.stObstacle1;
			break;
		default:
			this.bar = Bar.stNone;
			break;
		}
	}

	public final boolean isBlocked() {
		// Lists every non-stNone value, so it equals bar != stNone for this enum.
		return Bar.stObstacle1 == this.bar
				|| Bar.stObstacle11 == this.bar
				|| Bar.stObstacle12 == this.bar
				|| Bar.stObstacle2 == this.bar;
	}

}
