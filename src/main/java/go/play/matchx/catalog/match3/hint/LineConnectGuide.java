/*
 * Guide for line-connect mode that moves a hint sprite through the cells of the current group and,
 * on a tap, passes the drag on to LineConnectGame. buildTimeline runs at construction and again
 * after each accepted tap while the board is unfinished. It chains one tween per cell and loops
 * the sequence on the game's tween manager. isTapAllowed compares the player's selection length
 * with the group's route length. If they match, it drags to the tapped cell and closes the step;
 * otherwise it clears the selection and returns the game to Wait. The text block also draws the
 * game's overlay.
 */
package go.play.matchx.catalog.match3.hint;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import go.play.matchx.common.core.Position;
import go.play.matchx.common.screen.GuideTable;
import go.play.matchx.common.screen.StateGame;
import go.play.matchx.helper.Assets;

/**
 * Guide for line-connect mode; hint cells come from board.current().
 */
public final class LineConnectGuide extends GuideTable {

    Sprite sprite = new Sprite(Assets.hintTexture);
    Timeline sequence = Timeline.createSequence();

    public LineConnectGuide(LineConnectGame game) {
        super(game);
        buildTimeline();
    }

    private void buildTimeline() {
        // A started sequence is killed and replaced, so a rebuild does not leave two timelines
        // driving the same sprite.
        if (sequence.isStarted()) {
            sequence.kill();
            sequence = Timeline.createSequence();
        }

        int cnt = 0;

        for (int cell : board.current().cells) {
            // Flat index split by board.rows: with 8 rows, cell 19 is column 3, row 2.
            int col = cell % game.board.rows;
            int row = cell / game.board.rows;

            // The offsets of 0.05 and 0.2 of a cell place the sprite slightly inside the cell's
            // lower-left corner from BOARD_ORIGIN.
            float nX = StateGame.BOARD_ORIGIN.x + StateGame.CELL_SIZE * (col + 0.05f);
            float nY = StateGame.BOARD_ORIGIN.y + StateGame.CELL_SIZE * (row + 0.2f);

            if (cnt == 0) {
                sprite.setPosition(nX, nY);
                sequence.push(Tween.to(sprite, 1, 0.3f).target(nX, nY));
            } else {
                sequence.push(Tween.to(sprite, 1, 1.0f).target(nX, nY));
            }
            cnt++;
        }

        // An empty group starts nothing. repeat(-1, 0.1f) loops without end, with a 0.1 s pause
        // between runs.
        if (cnt > 0) {
            sequence.push(Tween.to(sprite, 5, 0.3f).target(0f));
            sequence.repeat(-1, 0.1f).start(game.getTweenManager());
        }
    }

    @Override
    protected final void drawCursor(SpriteBatch batch) {
        if (board.current().cells.length > 0) {
            // sprite.draw renders the sprite with its own position, size and colour as the tweens
            // leave them.
            sprite.draw(batch);
        }
    }

    @Override
    protected final int[] getCells() {
        return board.current().cells;
    }

    @Override
    protected final void drawTextBlock(SpriteBatch batch) {
        super.drawTextBlock(batch);

        // Only a LineConnectGame has the overlay, so any other game gets just the base text block.
        if (game instanceof LineConnectGame) {
            LineConnectGame lineGame = (LineConnectGame) game;
            lineGame.drawOverlay(batch);
        }
    }

    @Override
    protected final boolean isTapAllowed(Position sel) {

        if (board.current().cells.length > 0) {
            // A selection counts as complete when its size equals the route length of the current
            // group.
            if (board.current().route.length == ((LineConnectGame) game).selectedCells.size()) {
                game.dragTo(sel);
                super.tickAndClose();

                if (!board.isFinished()) {
                    buildTimeline();
                }
            } else {
                ((LineConnectGame) game).selectedCells.clear();
                game.state = StateGame.State.Wait;
            }
        } else {
            // An empty group has nothing to guide, so the popup is dismissed and play resumes.
            game.popup = StateGame.StatePopup.None;
            game.state = StateGame.State.Wait;
        }

        return true;
    }
}
