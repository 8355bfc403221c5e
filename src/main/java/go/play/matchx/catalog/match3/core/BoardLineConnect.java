/*
 * Treats every group of same-type colored pieces linked through any of the eight neighbouring
 * cells as a match once it reaches three positions. findAllMatches scans the board column by
 * column and floods each unclaimed cell through collectConnected. collectConnected adds cells
 * depth first, so two positions next to each other in a group need not touch. findFirstMatch
 * therefore rewrites each group into a chain of touching positions, which can drop some of them,
 * before findBestMatch chooses one. onSpawnGroup paints route cells given as column-major indices,
 * and collectPending returns the same result as findFirstMatch.
 */
package go.play.matchx.catalog.match3.core;

import go.play.matchx.common.config.GameController;
import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.config.SpawnGroup;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Position;

import java.util.ArrayList;

public final class BoardLineConnect extends BaseBoard {
    /**
     * Labels the step that led into a cell so the next call can skip the cell it came from: Left
     * is a step to row r-1, Right to r+1, Up to column c-1, Down to c+1, and the diagonals combine
     * these (LeftUp is r-1, c-1); Center marks the start cell and skips nothing.
     */
    enum Direction {
        Center, Left, Right, Up, Down, LeftUp, LeftDown, RightUp, RightDown
    }

    public BoardLineConnect(LevelSpec config, GameController gameController, Board.Fall fall) {
        super(config, gameController, fall);
    }

    // Follows same-type neighbours in all eight directions, skipping the way back to the cell it came from.
    private void collectConnected(Match match, int r, int c, Direction dir) {
        // The bounds test holds for any cell on the board; the loop repeats only through the last
        // branch, which walks to the r-1, c+1 neighbour in this frame instead of recursing, and
        // all other paths end with a return.
        while (r >= 0 && c >= 0 && r <= rows - 1 && c <= cols - 1) {
            // Each branch needs the current piece to be colored and of the same type as the
            // neighbour; a position already in match is never followed again, which stops the
            // search from cycling around a block of equal pieces.
            if (Direction.Right != dir && r > 0 && pieces[r][c].sameType(pieces[r - 1][c])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r - 1, c);
                if (!match.contains(pc)) {
                    match.add(pc);
                    // The recursive call explores everything reachable from the neighbour, then
                    // control returns here and this cell's remaining directions are still tested.
                    collectConnected(match, pc.row, pc.col, Direction.Left);
                }
            }
            if (Direction.RightDown != dir && r > 0 && c > 0 && pieces[r][c].sameType(pieces[r - 1][c - 1])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r - 1, c - 1);
                if (!match.contains(pc)) {
                    match.add(pc);
                    collectConnected(match, pc.row, pc.col, Direction.LeftUp);
                }
            }
            if (Direction.Down != dir && c > 0 && pieces[r][c].sameType(pieces[r][c - 1])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r, c - 1);
                if (!match.contains(pc)) {
                    match.add(pc);
                    collectConnected(match, pc.row, pc.col, Direction.Up);
                }
            }
            if (Direction.LeftDown != dir && r < rows - 1 && c > 0
                    && pieces[r][c].sameType(pieces[r + 1][c - 1])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r + 1, c - 1);
                if (!match.contains(pc)) {
                    match.add(pc);
                    collectConnected(match, pc.row, pc.col, Direction.RightUp);
                }
            }
            // With dir Left the call came from the cell at r+1, so this test is skipped; that cell
            // is already in match, so contains would reject it as well.
            if (Direction.Left != dir && r < (rows - 1) && pieces[r][c].sameType(pieces[r + 1][c])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r + 1, c);
                if (!match.contains(pc)) {
                    match.add(pc);
                    collectConnected(match, pc.row, pc.col, Direction.Right);
                }
            }
            if (Direction.LeftUp != dir &&  r < (rows - 1)  && c < (cols -1) && pieces[r][c].sameType(pieces[r + 1][c + 1])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r + 1, c + 1);
                if (!match.contains(pc)) {
                    match.add(pc);
                    collectConnected(match, pc.row, pc.col,  Direction.RightDown);
                }
            }
            if (Direction.Up != dir && c <  (cols -1)  && pieces[r][c].sameType(pieces[r][c + 1])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r, c + 1);
                if (!match.contains(pc)) {
                    match.add(pc);
                    collectConnected(match, pc.row, pc.col, Direction.Down);
                }
            }
            // This is the last direction for the cell, so instead of recursing the loop moves on
            // to the neighbour and returns once no new cell is found.
            if (Direction.RightUp != dir && r > 0 && c < (cols - 1)
                    && pieces[r][c].sameType(pieces[r - 1][c + 1])
                    && pieces[r][c].isColored()) {
                Position pc = new Position(r - 1, c + 1);
                if (!match.contains(pc)) {
                    match.add(pc);
                    // Overwriting r, c and dir loses nothing, because every other direction of the
                    // current cell has already been handled above.
                    r = pc.row;
                    c = pc.col;
                    dir = Direction.LeftDown;
                } else
                    return;
            } else
                return;
        }
    }

    @Override
    protected Piece.Type upgradeType(int[] ids, Piece.Type type) {
        return Piece.randomTypeExcept(type,colorCount);
    }

    @Override
    protected void onSpawnGroup(SpawnGroup part, Piece.Type type) {
        if (part.route != null) {
            // Every id in route gets the same type; an id listed twice is simply set twice.
            for (int i = 0; i < part.route.length; i++) {
                int id = part.route[i];
                // route holds column-major cell indices: row = id % rows, col = id / rows.
                // With rows = 8, id 19 is row 3, col 2. A null array changes nothing.
                pieceAt(id % rows, id / rows).setType(type);
            }
        }
    }

    // Reorders each match so that consecutive positions are adjacent where possible.
    @Override
    public Match findFirstMatch() {
        // Each group comes from collectConnected in search order, so after a branch finishes, the
        // next entry may not touch the one before it.
        MultipleMatch multipleMatch = findAllMatches();
        for (Match match : multipleMatch) {
            w:
            while (true) {
                // Scans from the end for the last pair of neighbouring entries that do not touch;
                // a group with no such pair leaves the loop through the break after the for loop.
                for (int i = match.size() - 1; i > 0; i--) {
                    if (!match.get(i).isAdjacent(match.get(i - 1))) {
                        int adjacentIndex = -1;
                        // The loop keeps overwriting adjacentIndex, so it ends at the lowest index
                        // j whose position touches match[i].
                        for (int j = i - 1; j >= 0; j--) {
                            if (match.get(i).isAdjacent(match.get(j))) {
                                adjacentIndex = j;
                            }
                        }
                        // If no earlier entry touches match[i], the break below ends work on this
                        // group and leaves its order as it is.
                        if (adjacentIndex != -1) {
                            Match temp = new Match();
                            // Reversing the prefix puts match[0] right before match[i]; for [A, B,
                            // C, D] with D touching A but not C, i is 3 and the result is [C, B,
                            // A, D].
                            if (adjacentIndex == 0) {
                                for (int j = i - 1; j >= 0; j--) {
                                    temp.add(match.get(j));
                                }
                                for (int j = i; j < match.size(); j++) {
                                    temp.add(match.get(j));
                                }
                            } else {
                                for (int j = 0; j <= adjacentIndex; j++) {
                                    temp.add(match.get(j));
                                }
                                // When the tail from i is at least as long as the middle run
                                // between adjacentIndex and i, the middle is dropped apart from at
                                // most two entries spliced in; otherwise the middle is kept and
                                // the tail is dropped.
                                if (match.size() - i >= i - (adjacentIndex + 1)) {
                                    if (match.get(i).isAdjacent(match.get(adjacentIndex + 1))) {
                                        temp.add(match.get(adjacentIndex+1));
                                    }
                                    else if (match.get(adjacentIndex).isAdjacent(match.get(adjacentIndex+1)) && match.get(adjacentIndex-1).isAdjacent(match.get(adjacentIndex+1))) {
                                        // Inserting before the last entry puts
                                        // match[adjacentIndex+1] between match[adjacentIndex-1]
                                        // and match[adjacentIndex]; for [A, B, C, D, E] with D
                                        // touching B and C touching A and B, the rebuilt group is
                                        // [A, C, B, D, E].
                                        temp.add(temp.size() - 1,match.get(adjacentIndex + 1));
                                        if (adjacentIndex + 2 < i) {
                                            if (match.get(adjacentIndex + 1).isAdjacent(match.get(adjacentIndex + 2)) && match.get(adjacentIndex).isAdjacent(match.get(adjacentIndex + 2))) {
                                                temp.add(temp.size() - 1, match.get(adjacentIndex + 2));
                                            }
                                            else if (match.get(adjacentIndex + 1).isAdjacent(match.get(adjacentIndex + 2)) && match.get(adjacentIndex - 1).isAdjacent(match.get(adjacentIndex + 2))) {
                                                temp.add(temp.size() - 2, match.get(adjacentIndex + 2));
                                            }
                                        }
                                    }
                                    for (int j = i; j < match.size(); j++) {
                                        temp.add(match.get(j));
                                    }
                                } else
                                    for (int j = (adjacentIndex + 1); j < i; j++) {
                                        temp.add(match.get(j));
                                    }
                            }
                            match.clear();
                            match.addAll(temp);
                            // The scan restarts on the rebuilt group until no gap is left or a gap
                            // cannot be closed.
                            continue w;
                        }
                        break;
                    }
                }
                break;
            }
        }
        return findBestMatch(multipleMatch);
    }

    @Override
    public ArrayList collectPending() {
      // Match can be returned as an ArrayList because it is a subtype of it.
      return findFirstMatch();
    }

    @Override
    protected boolean hasMatches() {
        return false;
    }

    @Override
    public MultipleMatch findAllMatches() {
        MultipleMatch all = new MultipleMatch();
        Match match;
        // Columns are the outer loop, so groups are found in column-major order, the same indexing
        // onSpawnGroup uses for route.
        for (int c = 0; c < cols; c++)
            for (int r = 0; r < rows; r++) {
                // A cell already in an accepted group is not flooded again; cells from a group
                // that was too small stay unclaimed and can be flooded again from later cells.
                if(all.containsPosition(new Position(r, c)))
                    continue;
                match = new Match();
                // The start cell goes in first, so the flood never adds it a second time.
                match.add(new Position(r, c));
                collectConnected(match, r, c, Direction.Center);
                if (match.size() >= 3) {
                    all.add(match);
                }
            }
        return all;
    }
}
