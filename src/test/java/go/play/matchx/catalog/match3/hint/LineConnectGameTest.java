/*
 * Drives the line-connect mode through the headless game. A line is one touch-down, drags through
 * each cell and a touch-up. The tests check when a chain counts as a move, what it scores and how
 * a level-one guide closes.
 */
package go.play.matchx.catalog.match3.hint;

import static go.play.matchx.Headless.cellX;
import static go.play.matchx.Headless.cellY;
import static go.play.matchx.Headless.put;
import static go.play.matchx.Headless.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Input;

import go.play.matchx.AbstractMainGame.Type;
import go.play.matchx.GemSwapGame;
import go.play.matchx.Headless;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.screen.StateGame.State;
import go.play.matchx.common.screen.StateGame.StatePopup;
import go.play.platform.PlatformServices;

import org.junit.jupiter.api.Test;

class LineConnectGameTest {
    /**
     * One level: by LevelDataTest's parsing, 7 by 7 with five colours, goal code 10 with a limit
     * of 5, and star scores of 900, 1000 and 1100.
     */
    static final String[] LEVELS = {"7,7,7,5;10,5,900#1000#1100"};

    /**
     * cells holds row, column pairs: the first is pressed, the rest are dragged through, and the
     * last is also released.
     */
    static void line(LineConnectGame screen, int... cells) {
        screen.touchDown(cellX(cells[0]), cellY(cells[1]), 0, Input.Buttons.LEFT);
        for (int i = 2; i < cells.length; i += 2)
            screen.touchDragged(cellX(cells[i]), cellY(cells[i + 1]), 0);
        int last = cells.length - 2;
        screen.touchUp(cellX(cells[last]), cellY(cells[last + 1]), 0, Input.Buttons.LEFT);
    }

    @Test
    void aDrawnLineOfThreeClearsAsAMoveAndAShorterOneIsDropped() {
        GemSwapGame game = Headless.start(Type.gmMatch3LineConnect, mock(PlatformServices.class), true, LEVELS);
        LineConnectGame screen = (LineConnectGame) Headless.play(game, 1);
        Headless.layout(screen.board);
        // (1,1), (2,2) and (2,3) form a chain with a diagonal step. The three reds in the lower
        // corner stay apart so the test can check they survive.
        put(screen.board, Piece.Type.sqRed, 1, 1, 2, 2, 2, 3, 5, 5, 6, 5, 6, 6);
        line(screen, 1, 1, 2, 2, 2, 3);
        assertEquals(State.SwappingGems, screen.state);
        until(game, () -> screen.state == State.Wait);
        // Three pieces score 30 and use one of the five moves.
        assertEquals(30, screen.goal.getScore());
        assertEquals(4, screen.goal.getCurrent().remaining());
        assertTrue(screen.board.pieceAt(6, 6).hasType(Piece.Type.sqRed));

        // The line runs through (4,4), which keeps its pattern colour, so the selection stays
        // short of three and is discarded without using a move.
        line(screen, 5, 5, 4, 4, 6, 5);
        assertEquals(State.Wait, screen.state);
        assertTrue(screen.selectedCells.isEmpty());
        assertEquals(4, screen.goal.getCurrent().remaining());
        assertTrue(screen.board.pieceAt(5, 5).hasType(Piece.Type.sqRed));
    }

    @Test
    void levelOneGuideClosesWhenItsLineIsDrawn() {
        GemSwapGame game = Headless.start(Type.gmMatch3LineConnect, mock(PlatformServices.class), true, LEVELS,
                "1;23,24,25;25,32;;Drag,the line");
        LineConnectGame screen = (LineConnectGame) Headless.play(game, 1);
        assertEquals(StatePopup.ShowingGuideTable, screen.popup);
        // The guide prepares (1,3) and (3,3) to share a type, so the guided line can be drawn.
        assertTrue(screen.board.pieceAt(1, 3).sameType(screen.board.pieceAt(3, 3)));
        line(screen, 1, 3, 2, 3, 3, 3);
        assertEquals(StatePopup.None, screen.popup);
        until(game, () -> screen.goal.getScore() > 0);
    }
}
