package go.play.matchx.common.core;

public final class Square {

	private Square$Bar bar;
	
	public Square() {
		bar = Square$Bar.stNone;
	}

	// Clone copy constructor
	public Square(Square src) {
		this.bar = src.bar;
	}
	
	public final Square$Bar getBar() {
		return this.bar;
	}
	
	public final void setBar(Square$Bar newBar) {
		this.bar = newBar;
	}

	/**
	 * stObstacle12 steps to 11, then to 1, then to stNone. stObstacle2 drops straight to stNone.
	 */
	public final void weakenBar() {
		switch (this.bar) {
		case stObstacle12:
			this.bar = Square$Bar.stObstacle11;
			break;
		case stObstacle11:
			this.bar = Square$Bar.stObstacle1;
			break;
		default:
			this.bar = Square$Bar.stNone;
			break;
		}
	}

	/**
	 * True for every bar except stNone.
	 */
	public final boolean isBlocked() {
		return Square$Bar.stObstacle1 == this.bar
				|| Square$Bar.stObstacle11 == this.bar
				|| Square$Bar.stObstacle12 == this.bar
				|| Square$Bar.stObstacle2 == this.bar;
	}

}
