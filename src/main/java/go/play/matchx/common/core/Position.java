/*
 * Grid coordinate whose equality compares row and column, which ArrayList.contains relies on in
 * Match and MultipleMatch.
 */
package go.play.matchx.common.core;

public class Position {
	public int row, col;

	public Position() {
		row = col = -1;
	}

	public Position(int row, int col)
	{
		this.row = row;
		this.col = col;
	}

	public final boolean isAdjacent(Position p) {
		// True for the eight neighbours (Manhattan distance 1 or one diagonal step), so (2,3) is
		// adjacent to (3,4) but not to (4,3).
		return (Math.abs(row - p.row) + Math.abs(col - p.col) == 1)
				|| (Math.abs(row - p.row) == Math.abs(col - p.col) && Math
						.abs(row - p.row) == 1);
	}

	@Override
	public boolean equals(Object obj) {
		final Position other = (Position) obj;
		return (row == other.row && col == other.col);
	}
}
