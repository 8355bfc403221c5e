package go.play.matchx.common.core;

import com.badlogic.gdx.math.MathUtils;

/**
 * origin is the column a piece falls from and offset the columns still left to travel. spawned
 * marks pieces that entered from outside the grid.
 */
public final class Piece {
	public int origin;
	public int offset;
	private Piece$Type type;
	private Piece$Obstacle obstacle;
	private Piece$Boost boost;
	public boolean spawned, marked;
	public int row, fallCount;

	public Piece(Piece$Type type) {
		this(type, Piece$Boost.stNone, Piece$Obstacle.stNone);
	}

	private Piece(Piece$Type type, Piece$Boost boost, Piece$Obstacle obstacle) {
		this.type = type;
		this.boost = boost;
		this.obstacle = obstacle;
		this.spawned = false;
	}

	// Clone copy constructor
	public Piece(Piece src) {
		this.type = src.type;
		this.boost = src.boost;
		this.obstacle = src.obstacle;
		this.origin = src.origin;
		this.offset = src.offset;
		this.spawned = src.spawned;
	}

	/**
	 * Values 1..8 map to colours in this switch order, which differs from the enum order. Any
	 * other value, including 0, gives sqEmpty.
	 */
	public static Piece$Type typeForValue(int value) {
		Piece$Type result = Piece$Type.sqEmpty;

		switch (value) {
		case 1:
			result = Piece$Type.sqRed;
			break;
		case 2:
			result = Piece$Type.sqOrange;
			break;
		case 3:
			result = Piece$Type.sqBlue;
			break;
		case 4:
			result = Piece$Type.sqPurple;
			break;
		case 5:
			result = Piece$Type.sqGreen;
			break;
		case 6:
			result = Piece$Type.sqWhite;
			break;
		case 7:
			result = Piece$Type.sqCyan;
			break;
		case 8:
			result = Piece$Type.sqYellow;
			break;
		}
		return result;
	}

	/**
	 * Redraws until the result differs from exceptType. colorCount must allow at least one other
	 * type, or the loop never exits.
	 */
	public static Piece$Type randomTypeExcept(Piece$Type exceptType, int colorCount) {

		Piece$Type result = typeForValue(MathUtils.random(1, colorCount));
		while (result.equals(exceptType)) {
			result = typeForValue(MathUtils.random(1, colorCount));
		}

		return result;
	}

	public final Piece$Type getType() {
		return type;
	}

	public final void setBoost(Piece$Boost newBoost) {
		this.boost = newBoost;
	}

	public final void setObstacle(Piece$Obstacle newObstacle) {
		this.obstacle = newObstacle;
	}
	
	public final void setType(Piece$Type newType) {
		this.type = newType;
	}

	public final boolean sameType(Piece other) {
		return other.type == this.type;
	}

	public final Piece$Boost getBoost() {
		return boost;
	}

	public final void randomizeType(Piece$Type exceptType, int colorCount) {
		this.type = Piece.randomTypeExcept(exceptType, colorCount);
	}

	public final boolean hasType(Piece$Type otherType) {
		return otherType == this.type;
	}

	public final boolean hasObstacle() {
		return obstacle != Piece$Obstacle.stNone;
	}

	/**
	 * Steps stObstacle12 to 11, then to 1, then to stNone. stObstacle1 and stNone both end at
	 * stNone.
	 */
	public final void weakenObstacle() {
		switch (this.obstacle) {
		case stObstacle12:
			this.obstacle = Piece$Obstacle.stObstacle11;
			break;
		case stObstacle11:
			this.obstacle = Piece$Obstacle.stObstacle1;
			break;
		default:
			this.obstacle = Piece$Obstacle.stNone;
			break;
		}
	}

	public final Piece$Obstacle getObstacle() {
		return obstacle;
	}

	public final boolean isEmpty() {
		return type == Piece$Type.sqEmpty;
	}

	/**
	 * Ordinal range check: true for sqNA and the eight colours, false for empty, down and fixed
	 * types.
	 */
	public final boolean isColored() {
		return type.ordinal() >= Piece$Type.sqNA.ordinal()
				&& type.ordinal() <= Piece$Type.sqWhite.ordinal();
	}

	public final boolean isPlain() {
		return (isColored() && !hasObstacle());
	}

	public final boolean isPlainUnboosted() {
		return (isPlain() && !hasBoost());
	}

	public final boolean hasBoost() {
		return Piece$Boost.stNone != this.boost;
	}

	public final boolean isDown() {
		return Piece$Type.sqDown1 == type || Piece$Type.sqDown2 == type
				|| Piece$Type.sqDown3 == type;
	}

	public final boolean isFixed1() {
		return Piece$Type.sqFixed1 == this.type;
	}

	/**
	 * Excludes sqFixed1, unlike blocksMove.
	 */
	public final boolean isFixed() {
		return Piece$Type.sqFixed2 == this.type || Piece$Type.sqFixed21 == this.type
				|| Piece$Type.sqFixed22 == this.type || Piece$Type.sqFixed3 == this.type
				|| Piece$Type.sqFixed31 == this.type || Piece$Type.sqFixed32 == this.type;
	}

	public final boolean isHeavy() {
		return Piece$Type.sqFixed3 == this.type || Piece$Type.sqFixed31 == this.type
				|| Piece$Type.sqFixed32 == this.type;
	}

	/**
	 * sqFixed22 steps to 21, then to sqFixed2; sqFixed32 steps to 31, then to sqFixed3. Every
	 * other type, sqFixed2 and sqFixed3 included, becomes sqEmpty.
	 */
	public final void downgradeFixed() {
		switch (this.type) {
		case sqFixed22:
			this.type = Piece$Type.sqFixed21;
			break;
		case sqFixed21:
			this.type = Piece$Type.sqFixed2;
			break;
		case sqFixed32:
			this.type = Piece$Type.sqFixed31;
			break;
		case sqFixed31:
			this.type = Piece$Type.sqFixed3;
			break;
		default:
			this.type = Piece$Type.sqEmpty;
			break;
		}
	}

	/**
	 * Any fixed type including sqFixed1, or any obstacle, blocks a move.
	 */
	public final boolean blocksMove() {

		return (Piece$Type.sqFixed1 == this.type || Piece$Type.sqFixed2 == this.type
				|| Piece$Type.sqFixed21 == this.type || Piece$Type.sqFixed22 == this.type
				|| Piece$Type.sqFixed3 == this.type || Piece$Type.sqFixed31 == this.type
				|| Piece$Type.sqFixed32 == this.type || hasObstacle());
	}

}
