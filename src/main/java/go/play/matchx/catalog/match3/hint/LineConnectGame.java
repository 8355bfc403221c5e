/*
 * Plays the line-connect mode on top of Match3Game's state machine. A press on a coloured gem
 * starts a line in selectedCells, and drags onto neighbouring gems of the same colour extend it.
 * The release either turns a line of three or more into a move or throws the line away. The move
 * then resolves through findMatches, which reports the whole line once as a single match and
 * empties it, so later searches find nothing.
 */
package go.play.matchx.catalog.match3.hint;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.catalog.match3.core.BoardLineConnect;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Position;
import go.play.matchx.common.screen.GuideTable;
import go.play.matchx.helper.Assets;

import java.util.ArrayList;
import java.util.List;

/**
 * Match-3 mode where a line is drawn through adjacent gems of one colour, diagonals included;
 * releasing a line of three or more clears it. Pieces fall downward.
 */
public class LineConnectGame extends Match3Game {
    /**
     * Cells of the line in drawing order; the first fixes the colour and the last is where the
     * line grows.
     */
    public final List<Position> selectedCells = new ArrayList<Position>();

    public LineConnectGame(AbstractMainGame game, AbstractMainGame.Difficult difficult) {
        super(game, difficult, Board.Fall.Down);
    }

    @Override
    protected Board createBoard() {
        return new BoardLineConnect(levelData, game.levelConfig.getGroup(levelNumber), fallMode);
    }

    @Override
    protected boolean isInMatch(int row, int col) {
        // A cell counts as matched only while it is in the current matches and still holds a
        // piece.
        return matches.containsPosition(new Position(row, col)) && !board.pieceAt(row, col).isEmpty();
    }

    /**
     * Pressing a coloured gem starts a new line there.
     */
    @Override
    public boolean selectCell(Position position) {
        // Presses outside Wait or on uncoloured pieces are ignored but still reported as handled.
        if (state == State.Wait && board.pieceAt(position.row, position.col).isColored()) {
            selectedCells.clear();
            selectedCells.add(position);
            selected.row = position.row;
            selected.col = position.col;
            state = State.SelectedGem;
        }
        return true;
    }

    /**
     * Dragging onto a gem of the line's colour next to its last cell extends the line.
     */
    @Override
    public boolean swapTo(Position position) {
        // A cell already in the line is skipped, so dragging back over the line neither shortens
        // it nor adds a cell twice.
        if (state == State.SelectedGem && !selectedCells.contains(position)) {
            Position first = selectedCells.get(0);
            Position last = selectedCells.get(selectedCells.size() - 1);
            if (last.isAdjacent(position)
                    && board.pieceAt(position.row, position.col).sameType(board.pieceAt(first.row, first.col))) {
                selectedCells.add(position);
            }
        }
        return true;
    }

    /**
     * Releasing a line of three or more resolves it as a move; a shorter line is dropped. No cell
     * slides, so selected and swapTarget are cleared.
     */
    @Override
    public boolean dragTo(Position position) {
        if (state == State.SelectedGem) {
            // Example: a line of 4 cells enters SwappingGems; a line of 2 is cleared and play
            // returns to Wait.
            if (selectedCells.size() >= 3) {
                selected.row = -1;
                selected.col = -1;
                swapTarget.row = -1;
                swapTarget.col = -1;
                state = State.SwappingGems;
            } else {
                selectedCells.clear();
                state = State.Wait;
            }
        }
        return false;
    }

    @Override
    protected boolean swapIsValid() {
        // The move counts only if the match search leaves matches non-empty.
        findAndRemoveMatches();
        return !matches.isEmpty();
    }

    /**
     * The drawn line while it resolves, as one match; nothing otherwise, so there are no
     * cascades.
     */
    @Override
    protected MultipleMatch findMatches() {
        MultipleMatch multipleMatch = new MultipleMatch();
        if (state == State.SwappingGems && selectedCells.size() >= 3) {
            Match match = new Match();
            match.addAll(selectedCells);
            multipleMatch.add(match);
            // Emptying the line also removes its highlight, since drawOverlay draws from the same
            // list.
            selectedCells.clear();
        }
        return multipleMatch;
    }

    /** Marks every cell of the line. */
    protected void drawOverlay(SpriteBatch batch) {
        for (Position cell : selectedCells) {
            batch.draw(Assets.SELECTION, BOARD_ORIGIN.x + cell.row * CELL_SIZE, BOARD_ORIGIN.y + cell.col * CELL_SIZE);
        }
    }

    @Override
    protected void drawSelected(SpriteBatch batch) {
        drawOverlay(batch);
    }

    @Override
    protected GuideTable createGuideTable() {
        return new LineConnectGuide(this);
    }
}
