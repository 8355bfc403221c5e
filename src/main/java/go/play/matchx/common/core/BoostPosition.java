/*
 * Position paired with the boost kind to place there; equality still compares only row and column.
 */
package go.play.matchx.common.core;

public final class BoostPosition extends Position {
	private Piece.Boost boost;

	public BoostPosition(int row, int col, Piece.Boost boost)
	{
		super(row, col);
		this.boost = boost;
	}

	public BoostPosition(Position pos, Piece.Boost boost)
	{
		super(pos.row, pos.col);
		this.boost = boost;
	}

	public final Piece.Boost getBoost() {
		return boost;
	}
}
