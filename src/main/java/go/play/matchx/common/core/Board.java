/*
 * Holds a rows-by-cols grid of pieces and squares plus the shared geometry for matching and
 * falling, and leaves match finding, updating, settling and pending collection to subclasses.
 * Falling runs along the column index. With Fall.Down, new pieces enter at column 0 and each
 * piece's offset counts the cells still to travel toward higher columns. With Fall.Up, they enter
 * at the last column and travel toward lower ones. populate fills every cell with a random
 * coloured piece placed off the grid, resetPieces puts each piece at rest in its own cell, and
 * matchesAt computes the cells a booster clears.
 */
package go.play.matchx.common.core;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

public abstract class Board {
	public enum Fall {
		Down, Up
	}

	/**
	 * Set once in the constructor; every direction-dependent helper reads it through
	 * isFallingDown.
	 */
	private Fall fall;

	protected Piece pieces[][];
	protected Square squares[][];
	public int rows, cols, colorCount;

	/**
	 * Always false here unless a subclass overrides it.
	 */
	public boolean isStuck() {
		return false;
	}

	public abstract MultipleMatch findAllMatches();

	public abstract void update();

	public abstract void settle(boolean onlyWhenUnengaged);

	public abstract ArrayList collectPending();

	public Board(int rows, int columns, int numberOfColors, Fall fall) {
		this.rows = rows;
		this.cols = columns;
		this.colorCount = numberOfColors;
		this.fall = fall;
		this.pieces = new Piece[rows][columns];
		this.squares = new Square[rows][columns];
	}

	// Clone copy constructor
	public Board(Board src) {
		// Builds arrays of the source's size, then fills each cell with a new Piece and Square
		// copied from the source, so later changes to this board leave the source untouched; every
		// source cell must be non-null.
		this(src.rows, src.cols, src.colorCount, src.fall);

		for (int rowIdx = 0; rowIdx < src.rows; rowIdx++) {
			for (int colIdx = 0; colIdx < src.cols; colIdx++) {
				pieces[rowIdx][colIdx] = new Piece(src.pieces[rowIdx][colIdx]);
				squares[rowIdx][colIdx] = new Square(src.squares[rowIdx][colIdx]);
			}
		}
	}

	/**
	 * Return array of candidate indices for falling - either upward or
	 * downwards.
	 */
	private int[] rangeIndices(int start, boolean downward) {

		// The result holds the indices strictly beyond start in the travel direction. With cols =
		// 5, start 3 downward gives [2, 1, 0] and upward gives [4]; start cols downward or start
		// -1 upward yields every column.
		int size = start;
		if (!downward) {
			size = cols - 1 - start;
		}

		int[] range = new int[size];
		int idx = 0;
		if (downward) {
			for (int idx1 = start - 1; idx1 >= 0; idx1--) {
				range[idx++] = idx1;
			}
		} else {
			for (int idx2 = start + 1; idx2 < cols; idx2++) {
				range[idx++] = idx2;
			}
		}

		return range;
	}

	public void clearAt(int row, int col) {
		// Only the type changes; the piece object stays in the grid with its boost and obstacle
		// untouched.
		pieces[row][col].setType(Piece.Type.sqEmpty);
	}

	public final void swap(int fromRow, int fromCol, int toRow, int toCol) {
		// Swaps the references, then rewrites row and origin on both pieces so each records the
		// cell it now occupies; offset keeps its old value.
		Piece third = pieces[fromRow][fromCol];
		pieces[fromRow][fromCol] = pieces[toRow][toCol];
		pieces[toRow][toCol] = third;
		pieces[fromRow][fromCol].row = fromRow;
		pieces[fromRow][fromCol].origin = fromCol;
		pieces[toRow][toCol].row = toRow;
		pieces[toRow][toCol].origin = toCol;
	}

	public boolean hasNoMatches() {
		// Runs a full findAllMatches scan on every call, as hasMatches does.
		MultipleMatch matches = findAllMatches();
		if (matches.isEmpty())
			return true;

		return false;
	}

	protected boolean hasMatches() {
		MultipleMatch matches = findAllMatches();
		if (matches.isEmpty())
			return false;

		return true;
	}

	protected final int[] rangeFor(int start) {
		return rangeIndices(start, isFallingDown());
	}

	public final int signedOffset(int row, int col) {
		// Offsets are stored as positive distances and the sign restores direction, so offset 3
		// gives 3 when falling down and -3 when falling up.
		int dir = 1;
		if (!isFallingDown())
			dir = -1;

		return dir * pieceAt(row, col).offset;
	}

	public final Piece pieceAt(int row, int col) {
		// Out-of-range coordinates return null instead of throwing, so neighbours can be probed at
		// the edges.
		if (row < 0 || row > (rows - 1))
			return null;
		if (col < 0 || col > (cols - 1))
			return null;

		return pieces[row][col];
	}

	public final Square squareAt(int row, int col) {
		if (row < 0 || row > (rows - 1))
			return null;
		if (col < 0 || col > (cols - 1))
			return null;

		return squares[row][col];
	}

	public final Match matchesAt(int row, int col) {

		// The booster's own cell is never added, and a piece without one of the four listed boosts
		// yields an empty Match.
		Match result = new Match();
		int start, end;
		switch (pieces[row][col].getBoost()) {

		case stBoost1:
			// every other piece sharing this row index
			for (int idx = 0; idx < cols; idx++) {
				if (idx != col && !pieceAt(row, idx).isFixed1()) {
					result.add(new Position(row, idx));
				}
			}

			break;

		case stBoost11:
			// every other piece sharing this column index
			for (int idx1 = 0; idx1 < rows; idx1++) {
				if (idx1 != row && !pieceAt(idx1, col).isFixed1()) {
					result.add(new Position(idx1, col));
				}
			}

			break;

		case stBoost2:
			// surrounding 3x3 neighbourhood
			start = (row - 1) < 0 ? 0 : row - 1;
			// Bounds are clamped to the grid, so for row 0 with rows = 8 only rows 0 and 1 are
			// scanned, and a corner booster covers just three neighbours.
			end = (row + 2) < rows ? row + 2 : rows;
			for (int rn = start; rn < end; rn++) {
				int colStart = (col - 1) < 0 ? 0 : col - 1;
				int colEnd = (col + 2) < cols ? col + 2 : cols;
				for (int rc = colStart; rc < colEnd; rc++) {
					if (rn == row && rc == col)
						continue;
					if (pieceAt(rn, rc).isFixed1())
						continue;
					result.add(new Position(rn, rc));
				}
			}

			break;

		case stBoost3:
			// every piece of one colour, random when the booster has none
			Piece.Type type = pieceAt(row, col).getType();
			if (type == Piece.Type.sqNA)
				type = Piece.typeForValue(MathUtils.random(1, colorCount));

			for (int rn = 0; rn < rows; rn++) {
				for (int i = 0; i < cols; i++) {
					if (type == pieces[rn][i].getType()) {
						if (rn == row && i == col)
							continue;
						result.add(new Position(rn, i));
					}
				}
			}

			break;

		default:
			break;
		}

		return result;
	}

	protected void populate() {
		for (int rowIdx = 0; rowIdx < rows; rowIdx++) {
			for (int colIdx = 0; colIdx < cols; colIdx++) {
				// MathUtils.random includes both bounds, so types come from values 1..colorCount.
				pieces[rowIdx][colIdx] = new Piece(Piece.typeForValue(MathUtils.random(1, colorCount)));
				pieces[rowIdx][colIdx].spawned = true;
				// Origin lies beyond the entry edge and offset is the positive distance to the
				// cell: with cols = 6 and column 2, falling down with origin -3 gives offset 5,
				// and falling up with origin 9 gives (2 - 9) * -1 = 7.
				pieces[rowIdx][colIdx].origin = isFallingDown() ? MathUtils.random(-(cols - 1), -1)
						: MathUtils.random(cols + 1, cols * 2);
				pieces[rowIdx][colIdx].offset = (colIdx - pieces[rowIdx][colIdx].origin) * fallDirection();
				pieces[rowIdx][colIdx].row = rowIdx;
				pieces[rowIdx][colIdx].fallCount = 0;
				squares[rowIdx][colIdx] = new Square();
			}
		}
	}

	protected final int fallDirection() {
		return isFallingDown() ? 1 : -1;
	}

	// index at which new pieces enter the board
	public final int entryIndex() {
		return isFallingDown() ? 0 : cols - 1;
	}

	public final boolean isFallingDown() {
		return fall == Fall.Down;
	}

	/**
	 * Takes the allIndices order and drops its first entry, which is cols-1 when falling down and
	 * 0 when falling up.
	 */
	protected final int[] indicesExceptFirst() {

		int[] indices = rangeFor((isFallingDown() ? cols : -1));
		int[] result = new int[indices.length - 1];

		for (int idx = 1; idx < indices.length; idx++) {
			result[idx - 1] = indices[idx];
		}

		return result;
	}

	/**
	 * Every column, starting at the edge opposite the entry: cols-1 down to 0 when falling down, 0
	 * up to cols-1 when falling up.
	 */
	protected final int[] allIndices() {
		return rangeFor((isFallingDown() ? cols : -1));
	}

	protected final int[] endIndices() {
		// The same columns in the reverse order, starting at the entry edge: 0 up to cols-1 when
		// falling down, cols-1 down to 0 when falling up.
		return rangeIndices((isFallingDown() ? -1 : cols), !isFallingDown());
	}

	public final Piece[][] getPieces() {
		// Returns the live array, so writes through it change the board.
		return pieces;
	}

	public final void resetPieces() {
		// Origin becomes the column and offset zero, with spawn and mark flags cleared, so no
		// piece is left mid-fall.
		for (int rowIdx = 0; rowIdx < rows; rowIdx++) {
			for (int colIdx = 0; colIdx < cols; colIdx++) {
				pieces[rowIdx][colIdx].spawned = false;
				pieces[rowIdx][colIdx].origin = colIdx;
				pieces[rowIdx][colIdx].offset = 0;
				pieces[rowIdx][colIdx].marked = false;
				pieces[rowIdx][colIdx].row = rowIdx;
				pieces[rowIdx][colIdx].fallCount = 0;
			}
		}
	}
	
	@Override
	public String toString() {
		// Prints each cell as (origin, offset), one grid row per line.
		String line = new String("");
		
		for (int rowIdx = 0; rowIdx < rows; rowIdx++) {
			for (int colIdx = 0; colIdx < cols; colIdx++) {
				line += "(" + pieces[rowIdx][colIdx].origin + ", " + pieces[rowIdx][colIdx].offset + ")  ";
			}

			line += "\n";
		}
		
		return line + "\n";
	}
}
