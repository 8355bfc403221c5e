/*
 * Builds one button rectangle per configured level, plus the Back button, in setup. It draws them
 * with the stars and best scores kept in levelConfig, and maps a released touch to a screen
 * change. Choosing a level writes its number into the "StateGame" state before showing it, so that
 * state starts on the chosen level.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.helper.Assets;

/**
 * The level list: one button per level with its number, stars and best score. Four columns of
 * 105x140 buttons, four rows above the Back button (sixteen levels fit).
 */
public class StateLevels extends StateSimple {
    // Assigned in setup(), which runs before field initializers: no initializers here.
    private Rectangle[] levelBounds;
    private Rectangle backBounds;

    public StateLevels(AbstractMainGame game) {
        super(game);
    }

    @Override
    protected void setup() {
        levelBounds = new Rectangle[game.levelConfig.getLevelCount()];
        for (int i = 0; i < levelBounds.length; i++) {
            // Example: level index 5 is column 1, row 1, so its button sits at (130, 250).
            levelBounds[i] = new Rectangle(16 + (i % 4) * 114, 100 + (i / 4) * 150, 105, 140);
        }
        backBounds = new Rectangle(120, 716, 240, 64);
    }

    @Override
    protected void drawContent(SpriteBatch batch) {
        Assets.drawCentered(batch, Assets.titleFont, "Levels", 0, 30, 480);
        for (int i = 0; i < levelBounds.length; i++) {
            Rectangle bounds = levelBounds[i];
            batch.draw(Assets.BUTTON, bounds.x, bounds.y, bounds.width, bounds.height);
            Assets.drawCentered(batch, Assets.font, String.valueOf(i + 1), bounds.x, bounds.y + 10, bounds.width);
            // Three 30x30 stars, the earned ones lit.
            for (int s = 0; s < 3; s++) {
                // levelConfig.stars and scores are indexed by level index, so each must be at
                // least as long as the level count.
                batch.draw(s < game.levelConfig.stars[i] ? Assets.starOn : Assets.starOff,
                        bounds.x + 4 + s * 33, bounds.y + 55, 30, 30);
            }
            // Levels with a score of 0 show no score line.
            if (game.levelConfig.scores[i] > 0) {
                Assets.drawCentered(batch, Assets.SCORE_FONT, String.valueOf(game.levelConfig.scores[i]),
                        bounds.x, bounds.y + 100, bounds.width);
            }
        }
        Assets.drawButton(batch, backBounds, "Back");
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Touches are converted from window pixels to camera coordinates before hit testing.
        Vector3 touch = unproject(screenX, screenY);
        float x = touch.x;
        float y = touch.y;
        if (backBounds.contains(x, y)) {
            game.playClick();
            goToMenu();
            return true;
        }
        for (int i = 0; i < levelBounds.length; i++) {
            if (levelBounds[i].contains(x, y)) {
                game.playClick();
                ((GameScreen) game.states.get("StateGame")).levelNumber = i + 1;
                game.showScreen("StateGame");
                return true;
            }
        }
        return false;
    }
}
