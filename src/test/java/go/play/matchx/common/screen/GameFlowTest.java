/*
 * Plays the gem-swap mode end to end on the headless game. Each test starts fresh with its own
 * level strings, enters a level and repaints the board to a known layout. It then swaps by a drag
 * or two taps and steps frames until the screen reaches a state. Assertions read the screen's
 * state and popup, the goal, the saved progress and calls on the mocked platform services. Taps on
 * menus and tables use fixed points on the 480 by 800 mocked screen.
 */
package go.play.matchx.common.screen;

import static go.play.matchx.Headless.cellX;
import static go.play.matchx.Headless.cellY;
import static go.play.matchx.Headless.frames;
import static go.play.matchx.Headless.layout;
import static go.play.matchx.Headless.put;
import static go.play.matchx.Headless.tap;
import static go.play.matchx.Headless.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;

import go.play.matchx.AbstractMainGame.Type;
import go.play.matchx.GemSwapGame;
import go.play.matchx.Headless;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.screen.StateGame.State;
import go.play.matchx.common.screen.StateGame.StatePopup;
import go.play.platform.PlatformServices;

import org.junit.jupiter.api.Test;

class GameFlowTest {
    /**
     * Five moves and a first-star score of 30, so a single clear wins.
     */
    static final String SCORE_MOVES = "7,7,7,5;10,5,30#60#900";
    /**
     * Goal code 20 with a limit of 2; the test lets this level run out with no move made.
     */
    static final String SCORE_SECONDS = "7,7,7,5;20,2,900#1000#1100";
    /**
     * Goal code 11 with a bars field; the test expects a barred square at (0,3).
     */
    static final String BARS = "7,7,7,5;11,20,300#600#900;22";
    /**
     * Goal code 12; the test expects one arrow left to bring down.
     */
    static final String ARROWS = "7,7,7,5;12,20,300#600#900;1";
    /**
     * Places a fixed piece coded 3 through the fourth field.
     */
    static final String HEAVY = "7,7,7,5;10,20,900#1000#1100;;3@49";

    final PlatformServices services = mock(PlatformServices.class);

    GemSwapGame start(String... levels) {
        return Headless.start(Type.gmMatch3GemSwap, services, true, levels);
    }

    static void drag(StateGame screen, int r1, int c1, int r2, int c2) {
        // A press, one drag and a release between two cell centres is the gesture a swap takes.
        screen.touchDown(cellX(r1), cellY(c1), 0, Input.Buttons.LEFT);
        screen.touchDragged(cellX(r2), cellY(c2), 0);
        screen.touchUp(cellX(r2), cellY(c2), 0, Input.Buttons.LEFT);
    }

    /** Red at (0,3) and (1,3), red at (2,4): swapping (2,4) with (2,3) lines up three. */
    static void threeAfterSwap(Board board) {
        // After the swap, (0,3), (1,3) and (2,3) are red in a line along the row index, while the
        // pattern keeps every other cell from matching.
        layout(board);
        put(board, Piece.Type.sqRed, 0, 3, 1, 3, 2, 4);
    }

    static int count(Board board, java.util.function.Predicate<Piece> test) {
        int n = 0;
        for (int r = 0; r < board.rows; r++)
            for (int c = 0; c < board.cols; c++)
                if (test.test(board.pieceAt(r, c)))
                    n++;
        return n;
    }

    @Test
    void menuReachesLevelsServicesAndRemembersSound() {
        GemSwapGame game = start(SCORE_MOVES);
        StateBase menu = game.states.get("StateMenu");
        // Menu buttons sit at x 240: leaderboard at y 420, achievements at 510, sound at 600 and
        // levels at 330.
        tap(menu, 240, 420);
        verify(services).showLeaderboard(anyString());
        tap(menu, 240, 510);
        verify(services).showAchievements();
        tap(menu, 240, 600);
        assertFalse(game.soundOn);
        tap(menu, 240, 330);
        // Two frames let the screen change finish before the input processor is checked.
        frames(game, 2);
        assertSame(game.states.get("StateLevels"), Headless.processor);
        game.states.get("StateLevels").keyUp(Input.Keys.ESCAPE);
        frames(game, 2);
        assertSame(menu, Headless.processor);
        // Starting again without clearing reads the sound setting saved by the earlier tap.
        assertFalse(Headless.start(Type.gmMatch3GemSwap, services, false, new String[] {SCORE_MOVES}).soundOn);
    }

    @Test
    void swapClearsScoresAndWinsTheLevelWithStarsAndRating() {
        GemSwapGame game = start(SCORE_MOVES);
        StateGame screen = Headless.play(game, 1);
        threeAfterSwap(screen.board);
        drag(screen, 2, 4, 2, 3);
        assertEquals(State.SwappingGems, screen.state);
        until(game, () -> screen.state == State.End);
        assertTrue(screen.goal.getScore() >= 30);
        assertEquals(StatePopup.ShowingRateTable, screen.popup);
        // The win is saved: stars and score in levelConfig, and the stars under star0 in
        // preferences.
        assertTrue(game.levelConfig.stars[0] >= 1);
        assertEquals(screen.goal.getScore(), game.levelConfig.scores[0]);
        assertEquals(game.levelConfig.stars[0], game.preferences.getInteger("star0"));
        // A tap at x 380 on the rating table, then (160, 520), sends rateApp and opens the score
        // table, whose (240, 450) leads back to the level list.
        tap(screen, 4 * 70 + 100, 340);
        tap(screen, 160, 520);
        verify(services).rateApp();
        assertEquals(StatePopup.ShowingScoreTable, screen.popup);
        tap(screen, 240, 450);
        assertSame(game.states.get("StateLevels"), Headless.processor);
    }

    @Test
    void tapThenTapSwapsAndANonMatchingSwapGoesBack() {
        GemSwapGame game = start(SCORE_MOVES);
        StateGame screen = Headless.play(game, 1);
        threeAfterSwap(screen.board);
        tap(screen, cellX(5), cellY(5));
        tap(screen, cellX(5), cellY(6));
        assertEquals(State.SwappingGems, screen.state);
        until(game, () -> screen.state == State.Wait);
        // (5,5) and (5,6) make no match after swapping, so they return: (5,5) keeps its pattern
        // value, 1 + (5 + 10) % 5 = 1, and no move is spent.
        assertEquals(Piece.typeForValue(1 + (5 + 10) % 5), screen.board.pieceAt(5, 5).getType());
        assertEquals(5, screen.goal.getCurrent().remaining());
        tap(screen, cellX(2), cellY(4));
        tap(screen, cellX(2), cellY(3));
        // The matching pair from threeAfterSwap costs exactly one move.
        until(game, () -> screen.goal.getScore() > 0);
        assertEquals(4, screen.goal.getCurrent().remaining());
    }

    @Test
    void fourInALineLeaveABoostAndSwappedBoostsFire() {
        // Raised star scores keep the level running through all three swaps.
        GemSwapGame game = start(SCORE_MOVES.replace("30#60#900", "2000#3000#4000"));
        StateGame screen = Headless.play(game, 1);
        threeAfterSwap(screen.board);
        // (3,3) extends the red run to four, and (4,3) is made yellow so the run stops there.
        put(screen.board, Piece.Type.sqRed, 3, 3);
        put(screen.board, Piece.Type.sqYellow, 4, 3);
        drag(screen, 2, 4, 2, 3);
        until(game, () -> screen.state == State.Wait);
        assertTrue(count(screen.board, Piece::hasBoost) >= 1);

        layout(screen.board);
        // Swapping two line boosts must fire both, removing every stBoost1 and stBoost11 and
        // scoring at least 140.
        screen.board.pieceAt(3, 3).setBoost(Piece.Boost.stBoost1);
        screen.board.pieceAt(3, 4).setBoost(Piece.Boost.stBoost11);
        long before = screen.goal.getScore();
        drag(screen, 3, 3, 3, 4);
        until(game, () -> screen.state == State.Wait);
        assertEquals(0, count(screen.board, p -> p.getBoost() == Piece.Boost.stBoost1 || p.getBoost() == Piece.Boost.stBoost11));
        assertTrue(screen.goal.getScore() - before >= 140);

        layout(screen.board);
        // An sqNA piece carrying stBoost3, swapped with a neighbour, must score at least 100.
        put(screen.board, Piece.Type.sqNA, 3, 3);
        screen.board.pieceAt(3, 3).setBoost(Piece.Boost.stBoost3);
        before = screen.goal.getScore();
        drag(screen, 3, 3, 3, 4);
        until(game, () -> screen.state == State.Wait);
        assertTrue(screen.goal.getScore() - before >= 100);
    }

    @Test
    void idleBoardShowsAHintAndABoardWithNoMoveIsReshuffled() {
        GemSwapGame game = start(SCORE_MOVES);
        StateGame screen = Headless.play(game, 1);
        assertEquals(2, screen.pending.size());
        // 90 frames are three seconds with no hint; 45 more frames, 4.5 s in all, and the hint is
        // shown.
        frames(game, 3 * 30);
        assertFalse(screen.hintActive);
        frames(game, 45);
        assertTrue(screen.hintActive);

        for (int r = 0; r < screen.board.rows; r++)
            for (int c = 0; c < screen.board.cols; c++)
                screen.board.getPieces()[r][c] = new Piece(Piece.typeForValue(1 + r % 2 * 2 + c % 2));
        assertTrue(screen.board.hasNoMatches());
        // Forcing FallingGems makes the screen look at the board again; it must clear it through
        // DisappearingBoard and deal one that has a move.
        screen.state = State.FallingGems;
        until(game, () -> screen.state == State.DisappearingBoard);
        until(game, () -> screen.state == State.Wait);
        assertFalse(screen.board.hasNoMatches());
    }

    @Test
    void brokenBarsAndArrowsCountTowardTheirTargets() {
        GemSwapGame game = start(BARS, ARROWS);
        StateGame screen = Headless.play(game, 1);
        // The bars level starts with (0,3) blocked, and the clear in column 3 frees it and meets
        // the one-bar target.
        assertTrue(screen.board.squareAt(0, 3).isBlocked());
        threeAfterSwap(screen.board);
        drag(screen, 2, 4, 2, 3);
        until(game, () -> screen.state == State.Wait);
        assertFalse(screen.board.squareAt(0, 3).isBlocked());
        assertEquals(0, screen.goal.scoreboard().remaining());

        screen.openLevels();
        Headless.play(game, 2);
        assertEquals(1, screen.goal.scoreboard().remaining());
        layout(screen.board);
        // On level 2, an arrow piece goes in the last column of row 3, and 60 frames of falling
        // must count it toward the target.
        put(screen.board, Piece.Type.sqDown1, 3, screen.board.cols - 1);
        screen.state = State.FallingGems;
        frames(game, 60);
        assertEquals(0, screen.goal.scoreboard().remaining());
    }

    @Test
    void aMoveThatMissesTheHeavyPieceLetsItSpread() {
        GemSwapGame game = start(HEAVY);
        StateGame screen = Headless.play(game, 1);
        threeAfterSwap(screen.board);
        // layout replaced every piece from the level, so (6,6) holds the only heavy piece. The
        // swap clears elsewhere, and a count of two shows it spread.
        put(screen.board, Piece.Type.sqFixed3, 6, 6);
        drag(screen, 2, 4, 2, 3);
        until(game, () -> screen.state == State.Wait);
        assertEquals(2, count(screen.board, Piece::isHeavy));
    }

    @Test
    void usedUpLimitsFailTheLevel() {
        // Level 1 has two seconds; level 2 has one move and a first-star score of 900.
        GemSwapGame game = start(SCORE_SECONDS, SCORE_MOVES.replace("10,5,", "10,1,").replace("30#", "900#"));
        StateGame screen = Headless.play(game, 1);
        // Time runs out without a move, ending on the score table with no stars.
        until(game, () -> screen.state == State.End);
        assertEquals(StatePopup.ShowingScoreTable, screen.popup);
        assertEquals(0, game.levelConfig.stars[0]);

        screen.openLevels();
        Headless.play(game, 2);
        threeAfterSwap(screen.board);
        drag(screen, 2, 4, 2, 3);
        until(game, () -> screen.state == State.End);
        assertEquals(StatePopup.ShowingScoreTable, screen.popup);
        // Neither failed level submits a score.
        verify(services, never()).submitScore(anyString(), org.mockito.ArgumentMatchers.anyLong());
        // (240, 530) on the score table replays the level from a zero score.
        tap(screen, 240, 530);
        assertNotEquals(State.End, screen.state);
        assertEquals(0, screen.goal.getScore());
    }

    @Test
    void pauseTableResumesSharesTogglesSoundAndQuits() {
        GemSwapGame game = start(SCORE_MOVES, SCORE_MOVES);
        // Saved stars on both levels are set before the level is played.
        game.levelConfig.setStars(1, 3);
        game.levelConfig.setStars(2, 2);
        StateGame screen = Headless.play(game, 1);
        // Escape opens the pause table; (300, 520) resumes, and the button at (440, 40) opens the
        // table again.
        screen.keyDown(Input.Keys.ESCAPE);
        assertEquals(StatePopup.ShowingPauseTable, screen.popup);
        frames(game, 2);
        tap(screen, 300, 520);
        assertEquals(StatePopup.None, screen.popup);
        tap(screen, 440, 40);
        assertEquals(StatePopup.ShowingPauseTable, screen.popup);
        // In the pause table, (330, 364) shares and unlocks an achievement, (330, 424) turns sound
        // off in preferences, and (120, 530) quits to the level list.
        tap(screen, 330, 364);
        verify(services).unlockAchievement("CgkI-OT56KUGEAIQAg");
        tap(screen, 330, 424);
        assertFalse(game.preferences.getBoolean("sound"));
        tap(screen, 120, 530);
        assertSame(game.states.get("StateLevels"), Headless.processor);
    }

    @Test
    void levelOneGuideShowsTheSwapAndClosesWhenItIsDone() {
        GemSwapGame game = Headless.start(Type.gmMatch3GemSwap, services, true, new String[] {SCORE_MOVES},
                "1;23,24,32;32,25;25;Swap,them");
        StateGame screen = Headless.play(game, 1);
        assertEquals(StatePopup.ShowingGuideTable, screen.popup);
        // The guide sets (1,3) and (3,4) to one type and (3,3) to another, so swapping (3,4) into
        // (3,3) is the guided move.
        assertTrue(screen.board.pieceAt(1, 3).sameType(screen.board.pieceAt(3, 4)));
        assertFalse(screen.board.pieceAt(1, 3).sameType(screen.board.pieceAt(3, 3)));
        frames(game, 10);
        drag(screen, 3, 4, 3, 3);
        assertEquals(StatePopup.None, screen.popup);
        until(game, () -> screen.goal.getScore() > 0);
    }
}
