/*
 * Pause popup drawn over the game. It shows the level, the current and best score, and quit,
 * resume, share and sound controls at fixed world positions. touchUp turns the pointer into world
 * coordinates with the game camera and tests the buttons in order, and only the first match acts.
 * Back, Escape and resume close the popup by setting it to None, while quit opens the level list.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import go.play.framework.input.touch.HitArea;
import go.play.matchx.common.config.GameService;
import go.play.matchx.helper.Assets;

public final class PauseTable extends BaseScreen {

    protected static float contentTop = 410f;
    /**
     * The quit and resume bounds feed both the hit areas below and the draw positions in draw(),
     * so changing one rectangle moves the image and its touch area together.
     */
    private static final Rectangle leftButtonBounds = new Rectangle(80, 492, 85, 85);
    private static final Rectangle rightButtonBounds = new Rectangle(200, 484, 207f, 85);
    HitArea leftButton = new HitArea(leftButtonBounds);
    HitArea rightButton = new HitArea(rightButtonBounds);
    /**
     * The share and sound hit areas repeat the 60x60 squares at (300, 334) and (300, 394) that
     * draw() uses for their icons, so both places must change together.
     */
    HitArea shareButton = new HitArea(new Rectangle(300, 334, 60, 60));
    HitArea soundButton = new HitArea(new Rectangle(300, 394, 60, 60));
    private State state = State.RequestPlayerName;
    boolean canResume;


    private enum State {
        RequestPlayerName,
        ShowScores,
    }

    public PauseTable(StateGame game) {
        super(game, false);
        state = PauseTable.State.ShowScores;
        // Whether the game can resume is read once, here, and is not refreshed while the popup
        // stays open.
        canResume = this.game.isResumable();
    }

    private void closePopup() {
        game.popup = StateGame.StatePopup.None;
    }

    @Override
    public final boolean keyDown(int keycode) {
        if (Input.Keys.BACK == keycode || Input.Keys.ESCAPE == keycode) {
            closePopup();
        }
        return false;
    }

    @Override
    public final void draw() {
        SpriteBatch batch = game.game.getBatch();

        if (state == State.ShowScores) {
            batch.draw(Assets.popupBackground, 20, 180);
            Assets.font.setColor(Color.valueOf("A56941"));
            Assets.font.draw(batch, "Level-" + ((GameScreen) game).getLevel(),
                    200, 200);
            Assets.font.setColor(Color.WHITE);
            batch.draw(Assets.quitButton, leftButtonBounds.x, leftButtonBounds.y);
            batch.draw(Assets.resumeButton, rightButtonBounds.x, rightButtonBounds.y);
            Assets.titleFont.draw(batch, "Paused",
                    200, 290);
            // Each label is right-aligned to x 200 by subtracting its measured width, and each
            // value starts at 210, leaving a 10-unit gap. A 60-wide "Score:" is drawn from 140.
            float textX = 200f - new GlyphLayout(Assets.font, "Score:").width;
            float textY = 350f;
            Assets.font.draw(batch, "Score:", textX, textY);
            Assets.font.draw(batch, game.goal.getScore() + "", 210f, textY);
            textX = 200f - new GlyphLayout(Assets.font, "Best:").width;
            textY = 410f;
            Assets.font.draw(batch, "Best:", textX, textY);
            Assets.font.draw(batch, game.bestScore() + "", 210f, textY);
            batch.setColor(Color.WHITE);
            batch.draw(Assets.shareIcon, 300, 334, 60, 60);
            batch.draw(game.game.soundOn ? Assets.soundOnIcon : Assets.soundOffIcon, 300, 394, 60, 60);
        }
    }

    @Override
    public final boolean touchUp(int button) {
        if (button == Input.Buttons.LEFT) {
            // Reads the pointer position from Gdx.input rather than from the event. The camera
            // converts it in place, and it is truncated to int for the hit tests.
            touchPoint.x = Gdx.input.getX();
            touchPoint.y = Gdx.input.getY();
            game.game.getCamera().unproject(touchPoint);
            // Quit opens the level list and resume only clears the popup. Both fade to 1.
            if (leftButton.contains((int)touchPoint.x, (int)touchPoint.y)) {
                game.game.playClick();
                game.openLevels();
                game.game.fadeTo(1F);
            } else if (rightButton.contains((int)touchPoint.x, (int)touchPoint.y)) {
                game.game.playClick();
                closePopup();
                game.game.fadeTo(1F);
            } else if (shareButton.contains((int)touchPoint.x, (int)touchPoint.y)) {
                game.game.playClick();
                // Share passes the game's services and share target to GameService.unlockForTarget
                // and leaves the popup open.
                GameService.unlockForTarget(game.game.services, game.getShareTarget());
            } else if (soundButton.contains((int)touchPoint.x, (int)touchPoint.y)) {
                // Sound flips the flag and saves the settings straight away. The click is played
                // after the flip.
                game.game.soundOn = !game.game.soundOn;
                game.game.saveSettings();
                game.game.playClick();
            }
        }
        // Returns false for every touch, including button hits.
        return false;
    }
}
