/*
 * Guide popup that steps through scripted steps held by a GameController, taken from the level
 * config for the GameScreen's current level. Each step's cells, route, exits and labels drive the
 * drawing. With cells, draw repaints the route pieces, places a text box above them and points a
 * hand cursor at the first exit. Without cells, it shows a fixed text block. Taps react only on
 * exit cells, which containsCell finds by splitting each flat index with game.board.rows.
 * tickAndClose advances the controller and closes the popup once it reports finished.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import go.play.matchx.common.config.GameController;
import go.play.matchx.common.core.Position;
import go.play.matchx.helper.Assets;

public class GuideTable extends BaseScreen {

    /**
     * Field initializers run after the BaseScreen constructor has set game, so game is usable
     * here. The cast throws ClassCastException unless the owning StateGame is a GameScreen.
     */
    protected GameController board = game.game.levelConfig.getGroup(((GameScreen) game).getLevel());
    private State state;
    private enum State {
        RequestPlayerName,
        ShowScores,
    }

    public GuideTable(StateGame game) {
        super(game, false);
        board.reset();
        state = State.RequestPlayerName;
        state = State.ShowScores;
    }

    /**
     * Advances the controller by 1 on every call. As soon as it reports finished, this clears the
     * game's popup to None.
     */
    public final void tickAndClose() {
        board.advance(1L);
        if (board.isFinished()) {
            game.popup = StateGame.StatePopup.None;
        }
    }

    public final void reset() {
        board.reset();
    }

    public final boolean isFinished() {
        return board.isFinished();
    }

    /**
     * Back or Escape clears the popup. False is returned for every key, so no key is reported as
     * consumed.
     */
    @Override
    public final boolean keyDown(int keycode) {
        if (Input.Keys.BACK == keycode || Input.Keys.ESCAPE == keycode) {
            game.popup = StateGame.StatePopup.None;
        }
        return false;
    }

    /**
     * Draws the cursor over the first target cell of the current guide step.
     *
     * @param batch The spritebatch the cursor is drawn with.
     */
    protected void drawCursor(SpriteBatch batch) {
        // Cell indices are flat, with x = index % rows and y = index / rows. With rows 8 and exit
        // 19, x is 3 and y is 2, so the cursor lands at origin + (3.4, 2.4) cell sizes, 0.4 of a
        // cell into the target.
        float length = StateGame.CELL_SIZE;
        int x = board.current().exits[0] % game.board.rows;
        int y = board.current().exits[0] / game.board.rows;
        float offset = 0.4f;
        float xOffset = StateGame.BOARD_ORIGIN.x;
        float yOffset = StateGame.BOARD_ORIGIN.y;
        batch.draw(Assets.handCursor, xOffset + (x + offset) * length, yOffset + (y + offset) * length);
    }

    /**
     * Swaps toward the tapped point only when it is an exit cell of the current step. It returns
     * true either way, so an ignored tap still counts as handled.
     */
    protected boolean onCellTap(Position gameGridPoint) {
        if (containsCell(gameGridPoint)) {
            game.swapTo(gameGridPoint);
        }
        return true;
    }

    /**
     * The exit cells of the current step are the only cells containsCell, tapSelect and onCellTap
     * accept.
     */
    protected int[] getCells() {
        return board.current().exits;
    }

    @Override
    public final void draw() {
        SpriteBatch batch = game.game.getBatch();

        // The constructor always leaves the state at ShowScores, so the null check on board is
        // what can skip drawing here.
        if (state == State.ShowScores && board != null) {
            if (board.current().cells.length > 0) {
                if (game.state == StateGame.State.SelectedGem) {
                    // User is currently making a selection
                    game.drawSelectionMarker(batch);
                }

                // Route pieces are redrawn over the board, and the largest y among the drawn cells
                // places the text box. A cell whose piece has no region is skipped and does not
                // count toward highestRow.
                int highestRow = 0;
                int[] cells = board.current().route;
                for (int cell : cells) {
                    int x = cell % game.board.rows;
                    int y = cell / game.board.rows;
                    TextureRegion active = StateGame.regionFor(game.board.pieceAt(x, y));
                    if (active != null) {
                        float xOffset = StateGame.BOARD_ORIGIN.x + x * StateGame.CELL_SIZE;
                        float yOffset = StateGame.BOARD_ORIGIN.y + y * StateGame.CELL_SIZE;
                        batch.draw(active, xOffset, yOffset);
                        highestRow = y > highestRow ? y : highestRow;
                    }
                }

                // The box sits one cell above the highest row when that row is past width / 2, and
                // two cells above otherwise. With width 8 and highestRow 5, yOffset is 6 and the
                // box is drawn at origin + 6 * CELL_SIZE.
                float centerOffset = highestRow > game.board.rows / 2 ? 1 : 2;
                float yOffset = centerOffset + highestRow;
                float xOffset = 40.0f;
                float origin = StateGame.BOARD_ORIGIN.y;
                float bottomY = origin + yOffset * StateGame.CELL_SIZE;
                
                //draw background texture

                batch.draw(Assets.guideBackground, xOffset, bottomY);
                
                //draw text
                
                bottomY += 60.0f;
                // Each label is drawn twice: a half-transparent black copy one unit right and two
                // up as a shadow, then white on top. The first line sits 60 above the box base,
                // and each next line is 40 further along y.
                for (String line : board.current().labels) {
                    Assets.font.setColor(0.0f, 0.0f, 0.0f, 0.5f);
                    Assets.font.draw(batch, line, xOffset + 31, bottomY + 2);
                    Assets.font.setColor(Color.WHITE);
                    Assets.font.draw(batch, line, xOffset + 30, bottomY);
                    bottomY += 40.0f;
                }
                
                // The cursor is drawn last, so it sits over both the route pieces and the text
                // box.
                drawCursor(batch);
            } else {
                drawTextBlock(batch);
            }
        }
    }

    /**
     * Draws a step that has no cells. The background goes at (40, 500), and the labels start at y
     * 560 and step 40, using the same shadow pattern but 10 units further right than over the
     * board. A fixed prompt sits at y 200.
     */
    protected void drawTextBlock(SpriteBatch batch) {

        //draw background texture
        float xOffset = 40.0f;
        float bottomY = 500;
        batch.draw(Assets.guideBackground, xOffset, bottomY);

        bottomY += 60.0f;

        //draw text
        for (String line : board.current().labels) {
            Assets.font.setColor(0.0f, 0.0f, 0.0f, 0.5f);
            Assets.font.draw(batch, line, xOffset + 41, bottomY + 2);
            Assets.font.setColor(Color.WHITE);
            Assets.font.draw(batch, line, xOffset + 40, bottomY);
            bottomY += 40.0f;
        }
        
        //draw the "Tap To Continue" text at the bottom
        Assets.titleFont.draw(batch, "Tap to continue",
                xOffset + 60, 200.0f);
    }

    /**
     * Accepts every cell. The method is protected and not final, so a subclass can narrow it.
     */
    protected boolean isTapAllowed(Position cell) {
        return true;
    }

    /**
     * True when the game's current selection is one of the current step's exit cells.
     */
    protected final boolean isSelectionValid() {
        return containsCell(game.selected);
    }

    /**
     * Scans the exit cells in order, matching the point's row against index % rows and its col
     * against index / rows. An empty exit list gives false.
     */
    protected final boolean containsCell(Position gameGridPoint) {
        boolean validSelection = false;
        for (int cell : getCells()) {
            int x = cell % game.board.rows;
            int y = cell / game.board.rows;
            if (gameGridPoint.row == x && gameGridPoint.col == y) {
                validSelection = true;
                break;
            }
        }
        return validSelection;
    }

    /**
     * A point on an exit cell is passed to game.selectCell. Any other point clears the selection
     * to (-1, -1) and puts the game back in Wait. It returns true in both cases.
     */
    protected final boolean tapSelect(Position gameGridPoint) {
        if (containsCell(gameGridPoint)) {
            // user has selected one of the guide cells
            game.selectCell(gameGridPoint);
        } else {
            // Touch is outside the selection area so reset
            game.selected.row = -1;
            game.selected.col = -1;
            game.state = StateGame.State.Wait;
        }
        return true;
    }
}
