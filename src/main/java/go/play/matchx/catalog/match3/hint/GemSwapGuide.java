/*
 * Hint overlay for gem-swap mode that moves a hint sprite across the cells from getCells and
 * passes a tap on one of them to SwapGame.swapTo. buildTimeline turns each flat cell index into a
 * screen position and chains one tween per cell into a sequence. That sequence loops without end
 * on the inherited tweenManager. buildTimeline runs at construction and again after each accepted
 * tap while the board is unfinished. drawCursor draws the hint texture at the sprite's current
 * position.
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

public final class GemSwapGuide extends GuideTable {

    Sprite sprite = new Sprite(Assets.hintTexture);
    Timeline sequence = Timeline.createSequence();

    public GemSwapGuide(SwapGame game) {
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

        for (int cell : getCells()) {
            // Cells are flat indices split by board.rows: with 8 rows, cell 19 is column 3,
            // row 2.
            int col = cell % game.board.rows;
            int row = cell / game.board.rows;

            float nX = StateGame.BOARD_ORIGIN.x + StateGame.CELL_SIZE * (col + 0.05f);
            float nY = StateGame.BOARD_ORIGIN.y + StateGame.CELL_SIZE * (row + 0.2f);

            // The first cell places the sprite directly and gets a 0.3 s tween. Each later cell
            // takes 1.0 s to reach.
            if (cnt == 0) {
                sprite.setPosition(nX, nY);
                sequence.push(Tween.to(sprite, 1, 0.3f).target(nX, nY));
            } else {
                sequence.push(Tween.to(sprite, 1, 1.0f).target(nX, nY));
            }
            cnt++;
        }

        // With no cells, nothing is started and drawCursor draws nothing. repeat(-1, 0.1f) loops
        // without end, with a 0.1 s delay between runs.
        if (cnt > 0) {
            sequence.push(Tween.to(sprite, 5, 0.3f).target(0.0f));
            sequence.repeat(-1, 0.1f).start(tweenManager);
        }
    }

    @Override
    protected final void drawCursor(SpriteBatch batch) {
        if (getCells().length > 0) {
            batch.draw(Assets.hintTexture, sprite.getX(), sprite.getY());
        }
    }

    @Override
    protected final boolean onCellTap(Position sel) {

        // Only a tap on a hint cell with a valid selection acts, yet every tap reports true. Once
        // the board is finished, no new timeline is built.
        if (containsCell(sel) && isSelectionValid()) {
            game.swapTo(sel);
            super.tickAndClose();

            if (!board.isFinished()) {
                buildTimeline();
            }
        }

        return true;
    }
}
