/*
 * Models one grid piece: its colour or special type, an optional obstacle and boost, and public
 * movement fields (origin, offset, row, fallCount) that Board writes when spawning, swapping and
 * resetting. Static helpers turn colour numbers into types and draw random colours. Instance
 * predicates classify the type, and weakenObstacle and downgradeFixed lower damage one level per
 * call.
 */
package go.play.matchx.common.core;

import com.badlogic.gdx.math.MathUtils;

public final class Piece {
	public enum Type {
		sqEmpty, sqNA, sqRed, sqOrange, sqYellow, sqGreen, sqCyan, sqBlue,
		sqPurple, sqWhite, sqDown1, sqDown2, sqDown3,
		sqFixed1, sqFixed2, sqFixed21, sqFixed22, sqFixed3, sqFixed31, sqFixed32
	}

	public enum Obstacle {
		stNone, stObstacle1, stObstacle11, stObstacle12
	}

	public enum Boost {
		stNone, stBoost1, stBoost11, stBoost2, stBoost3
	}

	/**
	 * Column the fall starts from; offset holds the unsigned distance to the current cell, which
	 * Board signs in signedOffset.
	 */
	public int origin;
	public int offset;
	private Type type;
	private Obstacle obstacle;
	private Boost boost;
	public boolean spawned, marked;
	public int row, fallCount;

	public Piece(Type type) {
		this(type, Boost.stNone, Obstacle.stNone);
	}

	private Piece(Type type, Boost boost, Obstacle obstacle) {
		this.type = type;
		this.boost = boost;
		this.obstacle = obstacle;
		this.spawned = false;
	}

	// Clone copy constructor
	public Piece(Piece src) {
		// Copies type, boost, obstacle, origin, offset and spawned; row, fallCount and marked keep
		// their Java defaults.
		this.type = src.type;
		this.boost = src.boost;
		this.obstacle = src.obstacle;
		this.origin = src.origin;
		this.offset = src.offset;
		this.spawned = src.spawned;
	}

	public static Type typeForValue(int value) {
		Type result = Type.sqEmpty;

		// Values 1..8 map to colours in this order, not enum order; any other value, including 0,
		// gives sqEmpty.
		switch (value) {
		case 1:
			result = Type.sqRed;
			break;
		case 2:
			result = Type.sqOrange;
			break;
		case 3:
			result = Type.sqBlue;
			break;
		case 4:
			result = Type.sqPurple;
			break;
		case 5:
			result = Type.sqGreen;
			break;
		case 6:
			result = Type.sqWhite;
			break;
		case 7:
			result = Type.sqCyan;
			break;
		case 8:
			result = Type.sqYellow;
			break;
		}
		return result;
	}

	public static Type randomTypeExcept(Type exceptType, int colorCount) {

		// Redraws until the type differs, so colorCount must leave at least one other result or
		// the loop never ends; a colorCount above 8 can also yield sqEmpty.
		Type result = typeForValue(MathUtils.random(1, colorCount));
		while (result.equals(exceptType)) {
			result = typeForValue(MathUtils.random(1, colorCount));
		}

		return result;
	}

	public final Type getType() {
		return type;
	}

	public final void setBoost(Boost newBoost) {
		this.boost = newBoost;
	}

	public final void setObstacle(Obstacle newObstacle) {
		this.obstacle = newObstacle;
	}
	
	public final void setType(Type newType) {
		this.type = newType;
	}

	public final boolean sameType(Piece other) {
		return other.type == this.type;
	}

	public final Boost getBoost() {
		return boost;
	}

	public final void randomizeType(Type exceptType, int colorCount) {
		this.type = Piece.randomTypeExcept(exceptType, colorCount);
	}

	public final boolean hasType(Type otherType) {
		return otherType == this.type;
	}

	public final boolean hasObstacle() {
		return obstacle != Obstacle.stNone;
	}

	public final void weakenObstacle() {
		// Steps stObstacle12 to stObstacle11 to stObstacle1; stObstacle1 and stNone both end at
		// stNone.
		switch (this.obstacle) {
		case stObstacle12:
			this.obstacle = Obstacle.stObstacle11;
			break;
		case stObstacle11:
			this.obstacle = Obstacle.stObstacle1;
			break;
		default:
			this.obstacle = Obstacle.stNone;
			break;
		}
	}

	public final Obstacle getObstacle() {
		return obstacle;
	}

	public final boolean isEmpty() {
		return type == Type.sqEmpty;
	}

	public final boolean isColored() {
		// Ordinal range sqNA..sqWhite inclusive: sqNA and the eight colours count, while sqEmpty,
		// down and fixed types do not.
		return type.ordinal() >= Type.sqNA.ordinal()
				&& type.ordinal() <= Type.sqWhite.ordinal();
	}

	public final boolean isPlain() {
		return (isColored() && !hasObstacle());
	}

	public final boolean isPlainUnboosted() {
		return (isPlain() && !hasBoost());
	}

	public final boolean hasBoost() {
		return Boost.stNone != this.boost;
	}

	public final boolean isDown() {
		return Type.sqDown1 == type || Type.sqDown2 == type
				|| Type.sqDown3 == type;
	}

	public final boolean isFixed1() {
		return Type.sqFixed1 == this.type;
	}

	public final boolean isFixed() {
		// Covers the two- and three-level fixed types but not sqFixed1.
		return Type.sqFixed2 == this.type || Type.sqFixed21 == this.type
				|| Type.sqFixed22 == this.type || Type.sqFixed3 == this.type
				|| Type.sqFixed31 == this.type || Type.sqFixed32 == this.type;
	}

	public final boolean isHeavy() {
		return Type.sqFixed3 == this.type || Type.sqFixed31 == this.type
				|| Type.sqFixed32 == this.type;
	}

	public final void downgradeFixed() {
		// sqFixed22 and sqFixed32 step down one level; any other type, including sqFixed1,
		// sqFixed2, sqFixed3 and non-fixed types, becomes sqEmpty.
		switch (this.type) {
		case sqFixed22:
			this.type = Type.sqFixed21;
			break;
		case sqFixed21:
			this.type = Type.sqFixed2;
			break;
		case sqFixed32:
			this.type = Type.sqFixed31;
			break;
		case sqFixed31:
			this.type = Type.sqFixed3;
			break;
		default:
			this.type = Type.sqEmpty;
			break;
		}
	}

	public final boolean blocksMove() {

		// True for sqFixed1, every type isFixed accepts, or any obstacle.
		return (Type.sqFixed1 == this.type || Type.sqFixed2 == this.type
				|| Type.sqFixed21 == this.type || Type.sqFixed22 == this.type
				|| Type.sqFixed3 == this.type || Type.sqFixed31 == this.type
				|| Type.sqFixed32 == this.type || hasObstacle());
	}

}
