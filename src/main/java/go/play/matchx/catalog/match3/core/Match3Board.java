/*
 * Runs a match-3 level board: it generates a starting board, ranks the matches on it and moves
 * pieces after clears. settle regenerates until the board has no ready-made match but at least one
 * move, seeding spawn-group colours and a first down piece. findBestMatchSimulated ranks matches
 * with scoreMatch and breaks ties with scoreMove, which favours matches near down pieces. After
 * clears, update sidesteps blocked down pieces and sets gravityPending; isStuck then fills the
 * first gap of each row via dropPiece, or runs applyGravity, and refills with spawnNewPieces.
 * movedPositions and pendingFalls are scratch lists reset at the start of each pass.
 */
package go.play.matchx.catalog.match3.core;

import com.badlogic.gdx.math.MathUtils;

import go.play.framework.util.math.RandomUtil;
import go.play.matchx.common.config.GameController;
import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.config.SpawnGroup;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Board.Fall;
import go.play.matchx.common.core.LevelBoard;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Piece.Boost;
import go.play.matchx.common.core.Piece.Obstacle;
import go.play.matchx.common.core.Piece.Type;
import go.play.matchx.common.core.Position;
import go.play.matchx.common.core.Square;
import go.play.matchx.common.core.Square.Bar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Match3Board extends LevelBoard
{
	/**
	 * Used by settle to build a board from this one before it re-populates; that board is then
	 * read back for the features kept.
	 */
	public Match3Board(Board board)
	{
		super(board);
	}

	/**
	 * Set by clearAt when a down piece is cleared; it makes isStuck call placeDropPiece, which
	 * resets it once a piece is placed.
	 */
	boolean dropPending;
	/**
	 * Set at the end of update and consumed by the next isStuck, which then takes the gap-filling
	 * path instead of applyGravity.
	 */
	boolean gravityPending;
	private GameController plan;
	/**
	 * Cells already moved in the current pass; slidePiece and dropPiece skip them so a piece is
	 * not pulled twice. Cleared by applyGravity and isStuck.
	 */
	List movedPositions = new ArrayList();
	/**
	 * Empty cells with an unblocked approach, deferred by slidePiece and filled with dropPiece
	 * after the applyGravity scan; duplicates are kept out.
	 */
	List pendingFalls = new ArrayList();
	/**
	 * Remaining down pieces per stack, copied from level.stacks; index 0, 1 and 2 map to sqDown1,
	 * sqDown2 and sqDown3.
	 */
	int[] dropCounts;
	/**
	 * Down pieces placed minus down pieces cleared, compared against threshold in isStuck.
	 */
	int dropCount;
	/**
	 * bars, obstacles and pieceOverrides are keyed by r + c * rows, so with 9 rows cell (2,1) is
	 * key 11. bars may stay null.
	 */
	private Map bars;
	private Map obstacles;
	private Map pieceOverrides;
	/**
	 * Floor of the square root of the total stack size: stacks {4,3,2} give 9 and threshold 3, so
	 * isStuck keeps placing while dropCount is below 3.
	 */
	int threshold;

	public Match3Board(LevelSpec level, GameController aPlan, Fall fall)
	{
		super(level, fall);
		plan = aPlan;

		int total = 0;
		dropCounts = new int[level.stacks.length];
		for (int i = 0; i < level.stacks.length; i++)
		{
			dropCounts[i] = level.stacks[i];
		}

		for (int j : level.stacks)
		{
			total += j;
		}

		bars = level.bars;
		// Missing obstacle and fixed-piece maps become empty so populate can query them directly;
		// bars is kept as given and null-checked in settle.
		obstacles = level.obstacles == null ? new HashMap() : level.obstacles;
		pieceOverrides = level.fixedPieces == null ? new HashMap() : level.fixedPieces;
		threshold = (int) Math.sqrt(total);
	}

	/**
	 * Scores one point per cell; boosted cells add the cells from matchesAt with their bonuses;
	 * blocked squares add 15, obstacles and fixed orthogonal neighbours outside the match add 10,
	 * and more than three cells add 10. A plain three-cell match scores 3, a plain four-cell one 4
	 * + 10 = 14.
	 */
	private int scoreMatch(Match match)
	{
		int result = 0;

		for (Position pos : match)
		{
			result += 1;
			Piece piece = pieceAt(pos.row, pos.col);
			Square square = squareAt(pos.row, pos.col);

			if (piece.hasBoost())
			{
				// The boosted cell itself may appear here; it earns no +1 but still collects the
				// boost, blocked and obstacle bonuses again.
				for (Position around : matchesAt(pos.row, pos.col))
				{
					if (!around.equals(pos))
					{
						result += 1;
					}

					Piece aroundPiece = pieceAt(around.row, around.col);
					Square aroundSquare = squareAt(around.row, around.col);

					if (aroundPiece.hasBoost())
					{
						result += 10;
					}
					if (aroundSquare.isBlocked())
					{
						result += 15;
					}
					if (aroundPiece.hasObstacle())
					{
						result += 10;
					}
				}
			}

			if (square.isBlocked())
			{
				result += 15;
			}
			if (piece.hasObstacle())
			{
				result += 10;
			}

			// Bounds are clamped to the grid, and the test below keeps only the up to four
			// orthogonal neighbours of pos, skipping the centre and diagonals; for pos (0,0) that
			// leaves (0,1) and (1,0).
			List toCheck = new ArrayList();
			int startRow = pos.row - 1 < 0 ? 0 : pos.row - 1;
			int startCol = pos.col - 1 < 0 ? 0 : pos.col - 1;
			int endRow = pos.row + 2 < rows ? pos.row + 2 : rows;
			int endCol = pos.col + 2 < cols ? pos.col + 2 : cols;

			for (int i = startRow; i < endRow; i++)
			{
				for (int j = startCol; j < endCol; j++)
				{
					if ((pos.row != i && pos.col == j) || (pos.row == i && pos.col != j))
					{
						toCheck.add(new Position(i, j));
					}
				}
			}

			for (Position checkPos : (List<Position>) toCheck)
			{
				piece = pieceAt(checkPos.row, checkPos.col);

				// A fixed neighbour counts once per adjacent match cell, so one touching two cells
				// of the match adds 20.
				if (!match.contains(checkPos) && piece.isFixed())
				{
					result += 10;
				}
			}
		}

		if (match.size() > 3)
		{
			result += 10;
		}

		return result;
	}

	/**
	 * Each pair of down piece and match cell adds prox (3, 2, 1 for row distances 0, 1, 2, else 0)
	 * times 1 when falling down, otherwise times diff.col - pos.col. Not falling down, a cell in
	 * column 2 and a down piece in column 5 on the same row add 3 * 3 = 9.
	 */
	private int scoreMove(Match match, List different)
	{
		int result = 0;

		if (different.size() > 0)
		{
			for (Position diff : (List<Position>) different)
			{
				for (Position pos : match)
				{
					int prox;

					if (Math.abs(pos.row - diff.row) > 2)
					{
						prox = 0;
					}
					else
					{
						prox = 3 - Math.abs(pos.row - diff.row);
					}

					result += (isFallingDown() ? 1 : (pos.col - diff.col) * -1) * prox;
				}
			}
		}
		else
		{
			// Without down pieces each cell adds 1 when falling down, otherwise minus its column,
			// so matches in lower columns score higher.
			for (Position pos : match)
			{
				result += isFallingDown() ? 1 : pos.col * -1;
			}
		}

		return result;
	}

	/**
	 * Picks the stack with most pieces left, lowest index on ties, and turns the entry-column cell
	 * of a random row from different into that down type; only rows of different are used. Rows
	 * whose entry cell already holds a down piece or blocks movement are skipped; with no
	 * candidate nothing changes and dropPending stays as it was.
	 */
	private void placeDropPiece(List different)
	{
		int drop = 0;

		for (int i = 1; i < dropCounts.length; i++)
		{
			if (dropCounts[i] > dropCounts[drop])
			{
				drop = i;
			}
		}

		if (dropCounts[drop] != 0)
		{
			List candidates = new ArrayList();

			for (Position diff : (List<Position>) different)
			{
				if (pieceAt(diff.row, entryIndex()).isDown())
				{
					continue;
				}

				if (pieces[diff.row][entryIndex()].blocksMove())
				{
					continue;
				}

				candidates.add(diff);
			}

			if (!candidates.isEmpty())
			{
				Position pos = (Position) candidates.get(RandomUtil.nextIndex(candidates.size()));

				pieceAt(pos.row, entryIndex()).setType(drop == 0 ? Type.sqDown1 : (drop == 1 ? Type.sqDown2 : Type.sqDown3));
				dropCounts[drop]--;
				dropCount++;
				dropPending = false;
			}
		}
	}

	// Fills an empty cell: straight from above if possible, otherwise diagonally from a neighbouring column.
	private boolean slidePiece(int row, int col, boolean up)
	{
		boolean result = false;
		int[] before = rangeFor(col);
		boolean blocked = false;
		boolean notEmpty = false;

		// A blocking piece stops the scan, so notEmpty only reflects pieces found before it.
		for (int c : before)
		{
			if (pieces[row][c].blocksMove())
			{
				blocked = true;
				break;
			}
			if (!pieces[row][c].isEmpty())
			{
				notEmpty = true;
			}
		}

		// With nothing blocking, the cell is deferred to pendingFalls and false is returned, so
		// applyGravity also tries the downward call; contains keeps that second call from adding a
		// duplicate.
		if (!blocked)
		{
			Position toFall = new Position(row, col);
			if (!pendingFalls.contains(toFall))
			{
				pendingFalls.add(toFall);
			}
		}
		else if (notEmpty)
		{
			result = dropPiece(row, col);
		}
		else if ((row > 0 && (isFallingDown() ? col > 0 : col < cols - 1) && up)
				|| (row < rows - 1 && (isFallingDown() ? col > 0 : col < cols - 1) && !up))
		{
			// Up takes the piece from row - 1, otherwise from row + 1, in column col -
			// fallDirection(); the test above guards the row index and the column edge.
			int diffRow = up ? row - 1 : row + 1;
			int diffCol = col - fallDirection();

			if (!movedPositions.contains(new Position(diffRow, diffCol)))
			{
				if (!pieces[diffRow][diffCol].isEmpty() && !pieces[diffRow][diffCol].blocksMove())
				{
					movedPositions.add(new Position(diffRow, diffCol));
					pieces[diffRow][diffCol].spawned = true;
					pieces[diffRow][diffCol].row = diffRow;
					pieces[diffRow][diffCol].origin = diffCol;
					pieces[diffRow][diffCol].marked = true;
					// fallCount sums the row shift: +1 for a piece moved from row - 1 to row, -1
					// for one moved from row + 1; update uses the same sign.
					pieces[diffRow][diffCol].fallCount += up ? 1 : -1;
					pieces[diffRow][diffCol].offset += 1;
					pieces[row][col] = pieces[diffRow][diffCol];
					pieces[diffRow][diffCol] = new Piece(Type.sqEmpty);
					// The vacated source is refilled recursively in the same direction, so
					// diagonal moves can chain; movedPositions keeps a cell from being used twice.
					slidePiece(diffRow, diffCol, up);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Pulls the first unmoved, non-empty piece along rangeFor(col) into (row, col), adding its
	 * 1-based scan index v to offset, so a source found third adds 3. If that first piece blocks,
	 * the scan ends with nothing moved and false.
	 */
	private boolean dropPiece(int row, int col)
	{
		boolean result = false;
		int[] before = rangeFor(col);
		int v = 0;
		for (int c = 0; c < before.length; c++)
		{
			v++;
			final int d = before[c];

			if (movedPositions.contains(new Position(row, d)))
			{
				continue;
			}

			if (pieces[row][d].isEmpty())
			{
				continue;
			}

			if (!pieces[row][d].blocksMove())
			{
				movedPositions.add(new Position(row, d));
				pieces[row][d].spawned = true;
				pieces[row][d].offset += v;
				pieces[row][col] = pieces[row][d];
				pieces[row][d] = new Piece(Type.sqEmpty);
				if (pieces[row][col].offset > cols - 1)
				{
					System.out.println("WARNING");
				}

				// After a move the neighbouring column in the fall direction is filled by
				// recursion and true is returned; the recursion never targets column 0 when
				// falling down, nor cols - 1 otherwise.
				if (isFallingDown() ? col - 1 > 0 : col + 1 < cols - 1)
				{
					dropPiece(row, isFallingDown() ? col - 1 : col + 1);
					return true;
				}
				else
				{
					result = true;
				}
			}

			break;
		}

		return result;
	}

	/**
	 * Every empty cell, visited column by column in allIndices order, tries slidePiece upward and
	 * then downward; the deferred pendingFalls are filled afterwards. Returns true when any cell
	 * entered movedPositions, which tells isStuck to spawn.
	 */
	private boolean applyGravity()
	{
		boolean result = false;
		movedPositions.clear();
		pendingFalls.clear();
		int[] before = allIndices();

		for (int c = 0; c < before.length; c++)
		{
			final int d = before[c];

			for (int r = 0; r < rows; r++)
			{
				if (pieces[r][d].isEmpty())
				{
					if (!slidePiece(r, d, true))
					{
						slidePiece(r, d, false);
					}
				}
			}
		}

		for (Position pos : (List<Position>) pendingFalls)
		{
			dropPiece(pos.row, pos.col);
		}

		if (movedPositions.size() > 0)
		{
			result = true;
		}

		return result;
	}

	/**
	 * Per row, count takes leading non-blocking pieces and empties in endIndices order, stopping
	 * at a blocker or at the first occupied cell after an empty. sqEmpty cells within count of
	 * column 0 (falling down) or cols - 1 get a random colour from 1 to colorCount and start count
	 * cells back: falling down, count 2 and d 1 give origin -1 and offset 2.
	 */
	private void spawnNewPieces()
	{
		// Spawn new pieces
		for (int r = 0; r < rows; r++)
		{
			int[] before = endIndices();
			int count = 0;
			boolean free = true;

			for (int c = 0; c < before.length; c++)
			{
				final int d = before[c];

				if (pieces[r][d].isEmpty())
				{
					count++;
					free = false;
				}
				else
					if (!pieces[r][d].blocksMove() && free)
					{
						count++;
					}
					else
					{
						break;
					}
			}

			for (int c = 0; c < before.length; c++)
			{
				final int d = before[c];

				if (pieces[r][d].hasType(Type.sqEmpty))
				{
					if (isFallingDown() ? d < count : (cols - 1) - d < count)
					{
						pieces[r][d].setType(Piece.typeForValue(MathUtils.random(1, colorCount)));
						pieces[r][d].spawned = true;
						pieces[r][d].origin = d - (isFallingDown() ? 1 : -1) * count;
						pieces[r][d].offset = count;
					}
				}
			}
		}
	}

	private List collectDownPositions()
	{
		List downPositions = new ArrayList();

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < cols; c++)
			{
				if (pieceAt(r, c).isDown())
				{
					downPositions.add(new Position(r, c));
				}
			}
		}

		return downPositions;
	}

	protected final Match findBestMatch(MultipleMatch matches)
	{
		return findBestMatchSimulated(matches, null);
	}

	/**
	 * lastScore holds the best score so far; a strictly higher score restarts candidates and an
	 * equal one joins them, so scores 5, 8, 8 leave the second and third matches tied. With no
	 * matches the new empty Match is returned.
	 */
	protected final Match findBestMatchSimulated(MultipleMatch matches, MultipleMatch swaps)
	{
		List candidates = new ArrayList();
		int currentScore = 0;
		Match result = new Match();
		int lastScore = 0;

		// Step 1: Find highest score match
		for (Match match : matches)
		{
			if (swaps != null)
			{
				// The paired swap is applied before scoring and again afterwards, so the board
				// returns to its prior state; swaps must hold an entry of at least two
				// positions at the same index as each match.
				Match swapPair = swaps.get(matches.indexOf(match));
				swap(swapPair.get(0).row, swapPair.get(0).col, swapPair.get(1).row,
						swapPair.get(1).col);
			}

			currentScore = scoreMatch(match);

			if (currentScore > lastScore)
			{
				candidates.clear();
				candidates.add(match);
				result = match;
			}
			else
			{
				if (currentScore == lastScore)
				{
					candidates.add(match);
				}
				// Resetting currentScore keeps lastScore at the running maximum instead of
				// dropping to a lower score.
				currentScore = lastScore;
			}

			if (swaps != null)
			{
				Match swapPair = swaps.get(matches.indexOf(match));
				swap(swapPair.get(0).row, swapPair.get(0).col, swapPair.get(1).row,
						swapPair.get(1).col);
			}

			lastScore = currentScore;
		}

		// Step 2: Break ties by the position relative to the down pieces
		if (candidates.size() > 1)
		{
			// Among tied matches the first with the highest scoreMove wins because the comparison
			// is strict; -999 is only a starting floor.
			List downPositions = collectDownPositions();

			int newScore = -999;
			for (Match match : (List<Match>) candidates)
			{
				currentScore = scoreMove(match, downPositions);
				if (currentScore > newScore)
				{
					newScore = currentScore;
					result = match;
				}
			}
		}

		return result;
	}

	/**
	 * Chooses the colour for the next spawn group from this group's cells, each encoded as r + c *
	 * rows. Four cells keep the colour; five cells take randomTypeExcept only when cells 0, 1 and
	 * 3 share a column (/ rows) or a row (% rows); any other count takes randomTypeExcept. With 8
	 * rows, 10 and 11 share column 1.
	 */
	protected Type upgradeType(int[] positions, Type type)
	{
		if (positions.length != 4)
		{
			if (positions.length == 5)
			{
				if (((positions[0] / rows == positions[1] / rows && positions[1] / rows == positions[3] / rows)
						|| (positions[0] % rows == positions[1] % rows && positions[1] % rows == positions[3] % rows)))
				{
					type = Piece.randomTypeExcept(type, colorCount);
				}
			}
			else
			{
				type = Piece.randomTypeExcept(type, colorCount);
			}
		}

		return type;
	}

	@Override
	public final void clearAt(int row, int col)
	{
		// The type is read before super.clearAt runs; clearing a down piece lowers dropCount and
		// asks isStuck to place a replacement.
		switch (pieceAt(row, col).getType())
		{
		case sqDown1:
		case sqDown2:
		case sqDown3:
			dropCount--;
			dropPending = true;
			break;
		default:
			break;
		}

		super.clearAt(row, col);
	}

	/**
	 * Hook called by settle after each spawn group is placed, with the colour it used, before
	 * upgradeType picks the next colour.
	 */
	protected void onSpawnGroup(SpawnGroup group, Type type)
	{
	}

	/**
	 * Loops until hasMatches and hasNoMatches are both false, that is no ready-made match and at
	 * least one move, printing each rejection.
	 */
	@Override
	public final void settle(boolean forceGeneration)
	{
		boolean repeat = false;

		do
		{
			System.out.println("### Generating...");

			repeat = false;
			if (forceGeneration)
			{
				populate();

				if (plan != null)
				{
					// before holds cells already coloured by an earlier group; ignore holds the
					// exits of the group just handled, so only the next group leaves them alone.
					List before = new ArrayList();
					List ignore = new ArrayList();
					Type current = Piece.typeForValue(MathUtils.random(1, colorCount));

					for (SpawnGroup group : plan.spawnGroups())
					{
						for (int j = 0; j < group.cells.length; j++)
						{
							int position = group.cells[j];
							if (!before.contains(position) && !ignore.contains(position))
							{
								pieceAt(position % rows, position / rows).setType(current);
								// A cell value of 1 gives stBoost11; higher values give stBoost1
								// and also call randomizeType with current.
								if (group.cellValues[j] > 0)
								{
									pieceAt(position % rows, position / rows)
											.setBoost(group.cellValues[j] == 1 ? Boost.stBoost11 : Boost.stBoost1);
									if (group.cellValues[j] > 1)
									{
										pieceAt(position % rows, position / rows).randomizeType(current, colorCount);
									}
								}
								before.add(position);
							}
						}
						if (group.extraCells != null)
						{
							for (int j = 0; j < group.extraCells.length; j++)
							{
								int position = group.extraCells[j];
								pieceAt(position % rows, position / rows).randomizeType(current, colorCount);
							}
						}

						onSpawnGroup(group, current);

						current = upgradeType(group.cells, current);
						ignore.clear();
						if (group.exits != null)
						{
							for (int position : group.exits)
							{
								ignore.add(position);
							}
						}
					}
				}

				// The first stack with pieces left seeds a down piece at row 3 of the entry
				// column; its count is spent only once the board is accepted, since a rejected
				// board is rebuilt by populate on the next loop.
				int chosen = -1;

				if (dropCounts[0] > 0)
				{
					pieceAt(3, entryIndex()).setType(Type.sqDown1);
					chosen = 0;
				}
				else
					if (dropCounts[1] > 0)
					{
						pieceAt(3, entryIndex()).setType(Type.sqDown2);
						chosen = 1;
					}
					else
						if (dropCounts[2] > 0)
						{
							pieceAt(3, entryIndex()).setType(Type.sqDown3);
							chosen = 2;
						}

				if (hasMatches())
				{
					repeat = true;
					System.out.println("Generated board has matches, repeating...");
				}
				else if (hasNoMatches())
				{
					repeat = true;
					System.out.println("Generated board doesn't have solutions, repeating...");
				}
				else
				{
					if (chosen >= 0)
					{
						dropCounts[chosen]--;
						dropCount++;
					}
					dropPending = false;
				}
			}
			else
			{
				// Without forceGeneration only plain colours are rerolled: board is built from
				// this one before super.populate, and its boosts (stBoost3 also setting sqNA),
				// non-colour types, bars and obstacles are written back.
				Board board = new Match3Board(this);
				super.populate();
				for (int r = 0; r < rows; r++)
				{
					for (int c = 0; c < cols; c++)
					{
						if (board.pieceAt(r, c).getBoost() != Boost.stNone)
						{
							pieceAt(r, c).setBoost(board.pieceAt(r, c).getBoost());
							if (board.pieceAt(r, c).getBoost() == Boost.stBoost3)
							{
								pieceAt(r, c).setType(Type.sqNA);
							}
						}
						if (!board.pieceAt(r, c).isColored() && !board.pieceAt(r, c).isEmpty())
						{
							pieceAt(r, c).setType(board.pieceAt(r, c).getType());
						}
						if (board.squareAt(r, c).getBar() != Bar.stNone)
						{
							squareAt(r, c).setBar(board.squareAt(r, c).getBar());
						}
						if (board.pieceAt(r, c).hasObstacle())
						{
							pieceAt(r, c).setObstacle(board.pieceAt(r, c).getObstacle());
						}
					}
				}

				if (hasMatches())
				{
					repeat = true;
					System.out.println("Generated board has matches, repeating...");
				}
				else if (hasNoMatches())
				{
					repeat = true;
					System.out.println("Generated board doesn't have solutions, repeating...");
				}
			}
		} while (repeat);

		System.out.println("The generated board has no matches but some possible solutions.");

		// Add static bars to board
		if (forceGeneration && bars != null)
		{
			// Bars go in only after the loop and only on forced generation, using the same r + c *
			// rows key.
			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < cols; c++)
				{
					int planned = r + c * rows;

					if (bars.containsKey(planned))
					{
						squareAt(r, c).setBar((Bar) bars.get(planned));
					}
				}
			}
		}
	}

	public Match findFirstMatch()
	{
		return null;
	}

	@Override
	public ArrayList collectPending()
	{
		return findFirstMatch();
	}

	/**
	 * Scans each column, then each row, for runs of three or more same-type coloured pieces.
	 * Setting i to j - 1 makes the next start the cell after the run, so runs never overlap;
	 * starts stop at rows - 2 and cols - 2 since later starts cannot reach three. A column A A A B
	 * yields one match of rows 0 to 2.
	 */
	@Override
	public MultipleMatch findAllMatches()
	{
		MultipleMatch result = new MultipleMatch();

		// Check for verticals
		for (int c = 0; c < cols; c++)
		{
			for (int i = 0; i < rows - 2; i++)
			{
				// NOTE: Go through the entire column
				Match match = new Match();
				match.add(new Position(i, c));
				int j = i + 1;
				while (j < rows && pieces[i][c].sameType(pieces[j][c]) && pieces[i][c].isColored())
				{
					match.add(new Position(j, c));
					j++;
				}
				i = j - 1;

				if (match.size() >= 3)
				{
					result.add(match);
				}
			}
		}

		// Check for horizontals
		for (int r = 0; r < rows; r++)
		{
			for (int i = 0; i < cols - 2; i++)
			{
				// NOTE: Go through the entire row
				Match match = new Match();
				match.add(new Position(r, i));
				int j = i + 1;
				while (j < cols && pieces[r][i].sameType(pieces[r][j]) && pieces[r][i].isColored())
				{
					match.add(new Position(r, j));
					j++;
				}
				i = j - 1;

				if (match.size() >= 3)
				{
					result.addMatch(match);
				}
			}
		}

		return result;
	}

	/**
	 * Fixed pieces replace cells before obstacles are applied, so an obstacle lands on the new
	 * piece rather than the replaced one.
	 */
	@Override
	protected final void populate()
	{
		super.populate();
		super.initFromLevel();

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < cols; c++)
			{
				int planned = r + c * rows;

				if (pieceOverrides.containsKey(planned))
				{
					pieces[r][c] = new Piece((Type) pieceOverrides.get(planned));
				}
				if (obstacles.containsKey(planned))
				{
					pieces[r][c].setObstacle((Obstacle) obstacles.get(planned));
				}
			}
		}
	}

	/**
	 * Sidesteps down pieces whose next cell in the fall direction is occupied: the piece moves to
	 * that diagonal column in row r - 1 if both cells there are empty, else in row r + 1. The
	 * break ends that row's scan after one move, so at most one piece moves per row.
	 */
	@Override
	public final void update()
	{
		int[] endIndices = indicesExceptFirst();

		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < endIndices.length; c++)
			{
				int d = endIndices[c];

				if (pieces[r][d].isDown())
				{
					int diagonal = d + fallDirection();

					if (!pieces[r][diagonal].isEmpty())
					{
						if (r > 0 && pieces[r - 1][d].isEmpty() && pieces[r - 1][diagonal].isEmpty())
						{
							pieces[r][d].spawned = true;
							pieces[r][d].offset += 1;
							pieces[r][d].marked = true;
							pieces[r][d].fallCount += -1;
							pieces[r - 1][diagonal] = pieces[r][d];
							pieces[r][d] = new Piece(Type.sqEmpty);
							break;
						}
						else if (r + 1 < rows && pieces[r + 1][d].isEmpty() && pieces[r + 1][diagonal].isEmpty())
						{
							pieces[r][d].spawned = true;
							pieces[r][d].offset += 1;
							pieces[r][d].marked = true;
							pieces[r][d].fallCount += 1;
							pieces[r + 1][diagonal] = pieces[r][d];
							pieces[r][d] = new Piece(Type.sqEmpty);
							break;
						}
					}
				}
			}
		}

		gravityPending = true;
	}

	/**
	 * Returns true when a settling step ran. With gravityPending, the first empty cell of each row
	 * is filled by dropPiece, new pieces spawn, and a down piece goes into one of those rows if
	 * one was cleared or dropCount is below threshold. Otherwise applyGravity runs and spawns only
	 * if something moved; false means nothing moved.
	 */
	@Override
	public final boolean isStuck()
	{
		boolean result = false;

		if (gravityPending)
		{
			List sliding = new ArrayList();
			int[] allIndices = allIndices();

			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < allIndices.length; c++)
				{
					if (pieces[r][allIndices[c]].isEmpty())
					{
						sliding.add(new Position(r, allIndices[c]));
						break;
					}
				}
			}

			movedPositions.clear();
			for (Position pos : (List<Position>) sliding)
			{
				dropPiece(pos.row, pos.col);
			}

			spawnNewPieces();

			gravityPending = false;

			if (dropPending || dropCount < threshold)
			{
				placeDropPiece(sliding);
			}

			result = true;
		}
		else if (applyGravity())
		{
			spawnNewPieces();
			result = true;
		}

		return result;
	}
}
