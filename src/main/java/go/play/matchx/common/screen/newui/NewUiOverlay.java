/*
 * Draws the end-of-level panel over a StateGame and handles its two buttons. Won or failed comes
 * from game.isReady, and the stars come from earnedStars, which needs the game to be a GameScreen.
 * On a left-button release it hit-tests the pointer in camera coordinates: Levels returns to the
 * level list and Replay shows the game screen again.
 */
package go.play.matchx.common.screen.newui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import go.play.matchx.common.screen.GameScreen;
import go.play.matchx.common.screen.StateGame;
import go.play.matchx.common.screen.StateScreen;
import go.play.matchx.helper.Assets;

/**
 * The score table at the end of a level: won or failed, the score, the stars earned, and buttons
 * to the level list and to play the level again.
 */
public class NewUiOverlay extends StateScreen {
    private static final Rectangle levelsBounds = new Rectangle(120, 420, 240, 64);
    private static final Rectangle replayBounds = new Rectangle(120, 500, 240, 64);

    private final long score;

    public NewUiOverlay(StateGame game, long score) {
        super(game);
        this.score = score;
    }

    @Override
    public void draw() {
        SpriteBatch batch = game.game.getBatch();
        batch.draw(Assets.popupBackground, 20, 180);
        Assets.drawCentered(batch, Assets.titleFont, game.isReady() ? "Level complete" : "Level failed",
                20, 200, 440);
        Assets.drawCentered(batch, Assets.font, "Score: " + score, 20, 270, 440);
        // Three 64x64 stars, 16 px apart, centred; the earned ones lit.
        int stars = ((GameScreen) game).earnedStars();
        for (int i = 0; i < 3; i++) {
            // Example: x positions 128, 208 and 288 leave 128 px on each side of the 224 px row.
            batch.draw(i < stars ? Assets.starOn : Assets.starOff, 128 + i * 80, 320);
        }
        Assets.drawButton(batch, levelsBounds, "Levels");
        Assets.drawButton(batch, replayBounds, "Replay");
    }

    @Override
    public boolean touchUp(int button) {
        if (button == Input.Buttons.LEFT) {
            // The position is read from Gdx.input at release time rather than passed in, then
            // unprojected through the shared camera.
            touchPoint.x = Gdx.input.getX();
            touchPoint.y = Gdx.input.getY();
            game.game.getCamera().unproject(touchPoint);
            if (levelsBounds.contains(touchPoint.x, touchPoint.y)) {
                game.game.playClick();
                game.openLevels();
            } else if (replayBounds.contains(touchPoint.x, touchPoint.y)) {
                game.game.playClick();
                game.show();
            }
        }
        // Always reports the touch as unhandled, even after a button acted.
        return false;
    }
}
