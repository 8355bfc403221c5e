/*
 * Finds moves that would clear pieces, and picks one as the move to suggest. findPossibleSwaps
 * lists neighbouring pairs: boosted pieces pair without a trial, and other swaps are tried on a
 * scratch board built from this one and kept when the moved piece lands in a line of three. Each
 * trial swap is undone straight away, so the scratch board matches this one for the next trial.
 * hasNoMatches is true when the list is empty. findFirstMatch grows each pair with the runs of
 * equal pieces the move would join, and lets findBestMatchSimulated pick the pair to return.
 */
package go.play.matchx.catalog.match3.core;

import go.play.matchx.common.config.GameController;
import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Position;

import java.util.ArrayList;

public final class SwapMatchFinder extends BaseBoard {

    /**
     * The copy serves as a scratch board for trial swaps in findPossibleSwaps.
     */
    private SwapMatchFinder(SwapMatchFinder o) {
        super(o);
    }

    public SwapMatchFinder(LevelSpec config, GameController gameController, Board.Fall fall) {
        super(config, gameController, fall);
    }

    // True if the piece at (r, c) lies in a line of three equal pieces.
    private boolean isInLineOfThree(int r, int c) {
        // Covers the three places the cell can hold in a line of three, first, middle or last,
        // first down the column and then along the row. Only the two partner pieces are tested
        // with isColored. At r = 0 only the first vertical form can pass, since the other two need
        // a row above.
        return ((r + 2 < rows
                && pieces[r][c].sameType(pieces[r + 1][c])
                && pieces[r][c].sameType(pieces[r + 2][c])
                && pieces[r + 1][c].isColored()
                && pieces[r + 2][c].isColored()
        ) || ((r + 1 < rows && r - 1 >= 0
                && pieces[r][c].sameType(pieces[r + 1][c])
                && pieces[r][c].sameType(pieces[r - 1][c])
                && pieces[r + 1][c].isColored()
                && pieces[r - 1][c].isColored()
        )) || ((r - 2 >= 0
                && pieces[r][c].sameType(pieces[r - 1][c])
                && pieces[r][c].sameType(pieces[r - 2][c])
                && pieces[r - 1][c].isColored()
                && pieces[r - 2][c].isColored()
        ))) || (c + 2 < cols
                && pieces[r][c].sameType(pieces[r][c + 1])
                && pieces[r][c].sameType(pieces[r][c + 2])
                && pieces[r][c + 1].isColored()
                && pieces[r][c + 2].isColored()
        ) || (c + 1 < cols && c - 1 >= 0
                && pieces[r][c].sameType(pieces[r][c + 1])
                && pieces[r][c].sameType(pieces[r][c - 1])
                && pieces[r][c + 1].isColored()
                && pieces[r][c - 1].isColored()
        ) || (c - 2 >= 0
                && pieces[r][c].sameType(pieces[r][c - 1])
                && pieces[r][c].sameType(pieces[r][c - 2])
                && pieces[r][c - 1].isColored()
                && pieces[r][c - 2].isColored()
        );
    }

    // Collects the swaps (pairs of positions) that would lead to a match, tried on a copy of the board.
    private MultipleMatch findPossibleSwaps() {
        // Each entry is a pair: index 0 is the scanned cell (r, c) and index 1 is the neighbour to
        // swap with; findFirstMatch relies on this order.
        MultipleMatch droppedGroups = new MultipleMatch();
        // Trial swaps go to this scratch board, so the pieces this board reports are not changed
        // while the scan runs.
        SwapMatchFinder dim = new SwapMatchFinder(this);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Cells that block moves or are marked down never start a swap, but they can still
                // be another cell's neighbour.
                if (pieceAt(r, c).blocksMove() || pieceAt(r, c).isDown()) {
                    continue;
                }
                // A boosted cell pairs with its first boosted neighbour, tested up, left, down,
                // right, and skips the trials; the same pair can be listed again from the other
                // cell, in reverse order.
                if (pieceAt(r, c).hasBoost()) {
                    Match pair = new Match();
                    if (r > 0 && pieceAt(r - 1, c).hasBoost()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r - 1, c));
                        droppedGroups.add(pair);
                        continue;
                    }
                    if (c > 0 && pieceAt(r, c - 1).hasBoost()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r, c - 1));
                        droppedGroups.add(pair);
                        continue;
                    }
                    if (r < rows - 1 && pieceAt(r + 1, c).hasBoost()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r + 1, c));
                        droppedGroups.add(pair);
                        continue;
                    }
                    if (c < cols - 1 && pieceAt(r, c + 1).hasBoost()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r, c + 1));
                        droppedGroups.add(pair);
                        continue;
                    }
                }
                // A stBoost3 piece without a boosted neighbour pairs with its first plain
                // neighbour in the same order, or with nothing if none is plain, and never gets a
                // trial swap.
                if (Piece.Boost.stBoost3.equals(pieceAt(r, c).getBoost())) {
                    Match pair = new Match();
                    if (r > 0 && pieceAt(r - 1, c).isPlain()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r - 1, c));
                    } else if (c > 0 && pieceAt(r, c - 1).isPlain()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r, c - 1));
                    } else if (r < rows - 1 && pieceAt(r + 1, c).isPlain()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r + 1, c));
                    } else if (c < cols - 1 && pieceAt(r, c + 1).isPlain()) {
                        pair.add(new Position(r, c));
                        pair.add(new Position(r, c + 1));
                    }
                    if (pair.size() > 0) {
                        droppedGroups.add(pair);
                    }
                    continue;
                }
                // Only plain neighbours are tried. After the swap, (r, c) holds the neighbour's
                // piece, so a line at (r, c) means that piece would match when moved here; the
                // piece leaving (r, c) is tested when the scan reaches the other cell.
                if (c > 0 && pieceAt(r, c - 1).isPlain()) {
                    dim.swap(r, c, r, c - 1);
                    if (dim.isInLineOfThree(r, c)) {
                        Match pair = new Match();
                        pair.add(new Position(r, c));
                        pair.add(new Position(r, c - 1));
                        droppedGroups.add(pair);
                    }
                    // Swapping the same two cells again puts the scratch board back before the
                    // next trial.
                    dim.swap(r, c, r, c - 1);
                }
                if (c < cols - 1 && pieceAt(r, c + 1).isPlain()) {
                    dim.swap(r, c, r, c + 1);
                    if (dim.isInLineOfThree(r, c)) {
                        Match pair = new Match();
                        pair.add(new Position(r, c));
                        pair.add(new Position(r, c + 1));
                        droppedGroups.add(pair);
                    }
                    dim.swap(r, c, r, c + 1);
                }
                if (r > 0 && pieceAt(r - 1, c).isPlain()) {
                    dim.swap(r, c, r - 1, c);
                    if (dim.isInLineOfThree(r, c)) {
                        Match pair = new Match();
                        pair.add(new Position(r, c));
                        pair.add(new Position(r - 1, c));
                        droppedGroups.add(pair);
                    }
                    dim.swap(r, c, r - 1, c);
                }
                if (r < rows - 1 && pieceAt(r + 1, c).isPlain()) {
                    dim.swap(r, c, r + 1, c);
                    if (dim.isInLineOfThree(r, c)) {
                        Match pair = new Match();
                        pair.add(new Position(r, c));
                        pair.add(new Position(r + 1, c));
                        droppedGroups.add(pair);
                    }
                    dim.swap(r, c, r + 1, c);
                }
            }
        }
        return droppedGroups;
    }

    @Override
    public boolean hasNoMatches() {
        return findPossibleSwaps().isEmpty();
    }

    @Override
    public Match findFirstMatch() {
        // droppedGroups and the simulated groups built below grow in step, one entry per pair, so
        // the same index links a simulated group to its pair.
        MultipleMatch droppedGroups = findPossibleSwaps();
        MultipleMatch dropMatches = new MultipleMatch();
        MultipleMatch simulatedMatches = new MultipleMatch();
        for (Match dropped : droppedGroups) {
            Match dropMatch = new Match();
            Match simulatedMatch = new Match();
            // The piece now at the neighbour "to" is the one that would land on "from", so each
            // run is searched around "from" for pieces of its type.
            Position to = dropped.get(1);
            Piece toPiece = pieceAt(to.row, to.col);
            Position from = dropped.get(0);
            dropMatch.add(to);
            simulatedMatch.add(from);
            // Boosted pairs and stBoost3 moves need no run search; their simulated group is just
            // the two cells.
            if (pieceAt(from.row, from.col).hasBoost() && pieceAt(to.row, to.col).hasBoost()) {
                dropMatch.add(from);
                dropMatches.add(dropMatch);
                simulatedMatch.add(to);
                simulatedMatches.add(simulatedMatch);
                continue;
            }
            if (Piece.Boost.stBoost3.equals(pieceAt(from.row, from.col).getBoost())) {
                dropMatch.add(from);
                dropMatches.add(dropMatch);
                simulatedMatch.add(to);
                simulatedMatches.add(simulatedMatch);
                continue;
            }
            // For a sideways move, the column through "from" is searched both ways, then the row
            // only away from "to". From (4,3) to (4,4) with red at (4,4), red at (3,3) and (2,3)
            // and not at (5,3), the column run is [(3,3), (2,3)]; then row 4 is searched leftwards
            // from column 2.
            if (to.row == from.row) {
                Match tmp = new Match();
                for (int r = to.row - 1; r >= 0; r--) {
                    Position id = new Position(r, from.col);
                    if (toPiece.sameType(pieceAt(id.row, id.col))) {
                        if (!tmp.contains(id)) {
                            tmp.add(id);
                        }
                        continue;
                    }
                    break;
                }
                for (int r = to.row + 1; r < rows; r++) {
                    Position id = new Position(r, from.col);
                    if (toPiece.sameType(pieceAt(id.row, id.col))) {
                        if (!tmp.contains(id)) {
                            tmp.add(id);
                        }
                        continue;
                    }
                    break;
                }
                // A run needs at least two equal pieces, which with the moved piece make three; a
                // shorter run is thrown away.
                if (tmp.size() >= 2) {
                    dropMatch.addAll(tmp);
                    simulatedMatch.addAll(tmp);
                }
                tmp = new Match();
                // The row search points away from "to", because that cell is where the moving
                // piece comes from.
                if (to.col > from.col) {
                    for (int c = from.col - 1; c >= 0; c--) {
                        Position id = new Position(from.row, c);
                        if (toPiece.sameType(pieceAt(id.row, id.col))) {
                            if (!tmp.contains(id)) {
                                tmp.add(id);
                            }
                            continue;
                        }
                        break;
                    }
                } else {
                    for (int c = from.col + 1; c < cols; c++) {
                        Position id = new Position(from.row, c);
                        if (toPiece.sameType(pieceAt(id.row, id.col))) {
                            if (!tmp.contains(id)) {
                                tmp.add(id);
                            }
                            continue;
                        }
                        break;
                    }
                }
                if (tmp.size() >= 2) {
                    dropMatch.addAll(tmp);
                    simulatedMatch.addAll(tmp);
                }
            } else {
                // For a move up or down, the row through "from" is searched both ways, then the
                // column only away from "to".
                Match tmp = new Match();
                for (int c = from.col - 1; c >= 0; c--) {
                    Position id = new Position(from.row, c);
                    if (toPiece.sameType(pieceAt(id.row, id.col))) {
                        if (!tmp.contains(id)) {
                            tmp.add(id);
                        }
                        continue;
                    }
                    break;
                }
                for (int c = from.col + 1; c < cols; c++) {
                    Position id = new Position(from.row, c);
                    if (toPiece.sameType(pieceAt(id.row, id.col))) {
                        if (!tmp.contains(id)) {
                            tmp.add(id);
                        }
                        continue;
                    }
                    break;
                }
                if (tmp.size() >= 2) {
                    dropMatch.addAll(tmp);
                    simulatedMatch.addAll(tmp);
                }
                tmp = new Match();
                if (to.row > from.row) {
                    for (int r = from.row - 1; r >= 0; r--) {
                        Position id = new Position(r, from.col);
                        if (toPiece.sameType(pieceAt(id.row, id.col))) {
                            if (!tmp.contains(id)) {
                                tmp.add(id);
                            }
                            continue;
                        }
                        break;
                    }
                } else {
                    for (int r = from.row + 1; r < rows; r++) {
                        Position id = new Position(r, from.col);
                        if (toPiece.sameType(pieceAt(id.row, id.col))) {
                            if (!tmp.contains(id)) {
                                tmp.add(id);
                            }
                            continue;
                        }
                        break;
                    }
                }
                if (tmp.size() >= 2) {
                    dropMatch.addAll(tmp);
                    simulatedMatch.addAll(tmp);
                }
            }
            // Added even when no run was long enough, which keeps both lists the same length as
            // droppedGroups.
            dropMatches.add(dropMatch);
            simulatedMatches.add(simulatedMatch);
        }
        // The chosen simulated group is mapped back to its pair by its index in simulatedMatches,
        // so the caller gets the two cells to swap; an empty result is passed back unchanged.
        Match simulatedMatch = findBestMatchSimulated(simulatedMatches, droppedGroups);
        if (!simulatedMatch.isEmpty()) {
            simulatedMatch = droppedGroups.get(simulatedMatches.indexOf(simulatedMatch));
        }
        return simulatedMatch;
    }

    @Override
    public ArrayList collectPending() {
        return findFirstMatch();
    }
}
