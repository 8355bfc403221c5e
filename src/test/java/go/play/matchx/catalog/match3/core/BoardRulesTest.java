/*
 * Checks board rules without rendering. Each board is settled, repainted with a fixed pattern and
 * then given specific cells of one type. Match finding, boost areas, swap hints, refilling and
 * line-connect paths are then compared against exact cell lists. Every test depends on that
 * pattern having no line of three.
 */
package go.play.matchx.catalog.match3.core;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.MathUtils;
import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Piece.Type;
import go.play.matchx.common.core.Position;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;

class BoardRulesTest {
	private static LevelSpec spec() {
		LevelSpec spec = new LevelSpec(null);
		spec.rows = 7;
		spec.cols = 7;
		spec.boardRows = 7;
		spec.colorCount = 5;
		return spec;
	}

	// A settled board repainted with a pattern that has no match and no possible swap, then the given cells.
	private static <B extends Board> B board(B board, Type type, int... cells) {
		// Reseeding first makes settle fill the board the same way each time, before its colours
		// are painted over.
		MathUtils.random.setSeed(7);
		board.settle(true);
		for (int r = 0; r < 7; r++)
			for (int c = 0; c < 7; c++)
				board.getPieces()[r][c] = new Piece(Piece.typeForValue(1 + (r + 2 * c) % 5));
		// This guards the pattern itself; the extra cells are laid on only after it holds.
		assertTrue(board.findAllMatches().isEmpty());
		for (int i = 0; i < cells.length; i += 2)
			board.getPieces()[cells[i]][cells[i + 1]] = new Piece(type);
		return board;
	}

	private static SwapMatchFinder swapBoard(Type type, int... cells) {
		return board(new SwapMatchFinder(spec(), null, Board.Fall.Down), type, cells);
	}

	private static void assertCells(List<Position> actual, int... cells) {
		assertEquals(cells.length / 2, actual.size(), actual.toString());
		for (int i = 0; i < cells.length; i += 2)
			assertTrue(actual.contains(new Position(cells[i], cells[i + 1])), actual.toString());
	}

	/**
	 * Runs one update, then polls isStuck up to 20 times while it still reports true; the board
	 * must end unstuck.
	 */
	private static void settle(Board board) {
		board.update();
		for (int i = 0; i < 20 && board.isStuck(); i++)
			;
		assertFalse(board.isStuck());
	}

	@Test
	void findAllMatchesFindsRunsMergesOverlapsAndSkipsUncoloured() {
		// a run along the row index at col 1 crossing one along the col index at row 3, plus a separate run
		SwapMatchFinder board = swapBoard(Type.sqWhite, 1, 1, 2, 1, 3, 1, 3, 2, 3, 3, 5, 4, 5, 5, 5, 6);
		// A line of sqDown1 pieces is not coloured, so it must produce no match.
		for (int c = 4; c < 7; c++)
			board.getPieces()[0][c] = new Piece(Type.sqDown1);
		MultipleMatch matches = board.findAllMatches();
		assertEquals(2, matches.size());
		assertCells(matches.get(0), 1, 1, 2, 1, 3, 1, 3, 2, 3, 3);
		assertCells(matches.get(1), 5, 4, 5, 5, 5, 6);
	}

	@Test
	void matchesAtCoversEachBoostArea() {
		// The fixed piece at (3,5) is left out of the row blast, which is why the first list skips
		// both (3,3) and (3,5).
		SwapMatchFinder board = swapBoard(Type.sqFixed1, 3, 5);
		Piece booster = board.pieceAt(3, 3);
		booster.setBoost(Piece.Boost.stBoost1);
		assertCells(board.matchesAt(3, 3), 3, 0, 3, 1, 3, 2, 3, 4, 3, 6);
		booster.setBoost(Piece.Boost.stBoost11);
		assertCells(board.matchesAt(3, 3), 0, 3, 1, 3, 2, 3, 4, 3, 5, 3, 6, 3);
		booster.setBoost(Piece.Boost.stBoost2);
		assertCells(board.matchesAt(3, 3), 2, 2, 2, 3, 2, 4, 3, 2, 3, 4, 4, 2, 4, 3, 4, 4);
		// In the corner, the 3 by 3 area is clipped to the three neighbours that exist.
		board.pieceAt(0, 0).setBoost(Piece.Boost.stBoost2);
		assertCells(board.matchesAt(0, 0), 0, 1, 1, 0, 1, 1);

		booster.setBoost(Piece.Boost.stBoost3);
		Match sameColour = board.matchesAt(3, 3);
		int count = 0;
		for (Piece[] row : board.getPieces())
			for (Piece piece : row)
				count += piece.sameType(booster) ? 1 : 0;
		// The colour blast takes every piece of the booster's type except the booster itself, so
		// its size is that count minus one.
		assertEquals(count - 1, sameColour.size());
		assertFalse(sameColour.contains(new Position(3, 3)));
		for (Position p : sameColour)
			assertTrue(board.pieceAt(p.row, p.col).sameType(booster));
	}

	@Test
	void swapFinderReportsTheOnlyPossibleSwapOrNone() {
		SwapMatchFinder board = swapBoard(Type.sqWhite);
		assertTrue(board.hasNoMatches());
		assertTrue(board.findFirstMatch().isEmpty());

		// moving the white gem at (2,5) down to (3,5) lines up (3,3), (3,4), (3,5)
		board = swapBoard(Type.sqWhite, 3, 3, 3, 4, 2, 5);
		// Nothing matches before the swap, yet one swap exists, so hasNoMatches is false and the
		// hint is the pair to exchange.
		assertTrue(board.findAllMatches().isEmpty());
		assertFalse(board.hasNoMatches());
		assertCells(board.findFirstMatch(), 2, 5, 3, 5);
	}

	@Test
	void generatedPiecesEnterFromTheFallSideAndEmptyStacksPlaceNoArrow() {
		for (Board.Fall fall : Board.Fall.values()) {
			SwapMatchFinder board = new SwapMatchFinder(spec(), null, fall);
			MathUtils.random.setSeed(7);
			board.settle(true);
			for (int r = 0; r < 7; r++)
				for (int c = 0; c < 7; c++) {
					Piece piece = board.pieceAt(r, c);
					// Every generated piece starts displaced by a positive offset, and its origin
					// plus the signed offset lands on its column, for every fall direction.
					assertTrue(piece.offset > 0, fall + " " + piece.offset);
					assertEquals(c, piece.origin + board.signedOffset(r, c));
				}
			// The initial fill counts no drops, either in total or in any of the three stacks.
			assertEquals(0, board.dropCount);
			assertArrayEquals(new int[3], board.dropCounts);
		}
	}

	@Test
	void clearedCellsAreRefilledByGravityAndSpawning() {
		SwapMatchFinder board = swapBoard(Type.sqWhite);
		// The row is cloned so the original piece objects can be compared by identity after the
		// fall.
		Piece[] before = board.getPieces()[2].clone();
		board.clearAt(2, 3);
		board.clearAt(2, 4);
		settle(board);
		Piece[] after = board.getPieces()[2];
		// With (2,3) and (2,4) cleared, the pieces at columns 0-2 each move two cells toward
		// higher columns. They end at 2-4 with offset 2, while columns 5 and 6 keep their pieces.
		for (int c = 0; c < 3; c++) {
			assertSame(before[c], after[c + 2]);
			assertEquals(2, after[c + 2].offset);
		}
		assertSame(before[5], after[5]);
		assertSame(before[6], after[6]);
		for (Piece[] row : board.getPieces())
			for (Piece piece : row)
				assertTrue(piece.isColored());

		// a fixed piece stops the fall: the cell past it is filled diagonally from the row above
		board = swapBoard(Type.sqFixed1, 2, 1);
		// (1,1) is captured first, so identity proves it is the piece that ends at (2,2), beside
		// the fixed cell.
		Piece diagonal = board.pieceAt(1, 1);
		board.clearAt(2, 3);
		settle(board);
		assertTrue(board.pieceAt(2, 1).isFixed1());
		assertSame(diagonal, board.pieceAt(2, 2));
		// Only the fixed cell may stay uncoloured after refilling.
		for (int r = 0; r < 7; r++)
			for (int c = 0; c < 7; c++)
				assertTrue(board.pieceAt(r, c).isColored() || (r == 2 && c == 1));
	}

	@Test
	void lineConnectGroupsThroughDiagonalsAndHintsAPath() {
		// (1,2) and (2,3) touch only diagonally, yet the four whites form one group; the two cyan
		// pieces are too few to count.
		BoardLineConnect board = board(new BoardLineConnect(spec(), null, Board.Fall.Down), Type.sqWhite,
				1, 1, 1, 2, 2, 3, 3, 3);
		board.getPieces()[5][5] = new Piece(Type.sqCyan);
		board.getPieces()[6][6] = new Piece(Type.sqCyan);
		MultipleMatch matches = board.findAllMatches();
		assertEquals(1, matches.size());
		assertCells(matches.get(0), 1, 1, 1, 2, 2, 3, 3, 3);

		// a V is found tip, arm, arm; the hint must be drawable in order
		board = board(board, Type.sqWhite, 2, 1, 1, 2, 3, 2);
		Match hint = board.findFirstMatch();
		assertCells(hint, 2, 1, 1, 2, 3, 2);
		assertPath(hint);
		board = board(board, Type.sqWhite, 2, 2, 1, 3, 3, 3, 2, 4, 4, 4);
		hint = board.findFirstMatch();
		assertTrue(hint.size() >= 3);
		assertPath(hint);
		// a row with a branch above it: the path is rebuilt around the branch
		board = board(board, Type.sqWhite, 1, 2, 2, 2, 3, 1, 3, 2, 3, 3, 3, 4);
		hint = board.findFirstMatch();
		assertTrue(hint.size() >= 3);
		assertPath(hint);
	}

	/**
	 * A hint path must visit each cell once and step between adjacent cells in order.
	 */
	private static void assertPath(Match match) {
		assertEquals(match.size(), new HashSet<>(match).size(), match.toString());
		for (int i = 1; i < match.size(); i++)
			assertTrue(match.get(i).isAdjacent(match.get(i - 1)), match.toString());
	}
}
