/*
 * Builds four stacked buttons in setup and draws them under the title. On a released touch it
 * plays the click and acts on the button hit. Play opens "StateLevels", and leaderboard and
 * achievements go through GameService with the platform services. The sound button flips and saves
 * game.soundOn, and its label always shows the current setting.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.config.GameService;
import go.play.matchx.helper.Assets;

/**
 * The main menu: play, leaderboard, achievements and the sound switch.
 */
public class StateMenu extends StateSimple {
    // Assigned in setup(), which runs before field initializers: no initializers here.
    private Rectangle playBounds;
    private Rectangle leaderboardBounds;
    private Rectangle achievementsBounds;
    private Rectangle soundBounds;

    public StateMenu(AbstractMainGame game) {
        super(game);
    }

    @Override
    protected void setup() {
        // Buttons are 240 px wide and 90 px apart, centred on the 480 px screen.
        playBounds = new Rectangle(120, 300, 240, 64);
        leaderboardBounds = new Rectangle(120, 390, 240, 64);
        achievementsBounds = new Rectangle(120, 480, 240, 64);
        soundBounds = new Rectangle(120, 570, 240, 64);
    }

    @Override
    protected void drawContent(SpriteBatch batch) {
        Assets.drawCentered(batch, Assets.titleFont, "MatchX", 0, 150, 480);
        Assets.drawButton(batch, playBounds, "Play");
        Assets.drawButton(batch, leaderboardBounds, "Leaderboard");
        Assets.drawButton(batch, achievementsBounds, "Achievements");
        Assets.drawButton(batch, soundBounds, game.soundOn ? "Sound on" : "Sound off");
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector3 touch = unproject(screenX, screenY);
        float x = touch.x;
        float y = touch.y;
        if (playBounds.contains(x, y)) {
            game.playClick();
            game.showScreen("StateLevels");
        } else if (leaderboardBounds.contains(x, y)) {
            game.playClick();
            GameService.showLeaderboard(game.services, "default");
        } else if (achievementsBounds.contains(x, y)) {
            game.playClick();
            GameService.openAchievements(game.services);
        } else if (soundBounds.contains(x, y)) {
            // Flipped before saving and before the click, so turning sound on clicks.
            game.soundOn = !game.soundOn;
            game.saveSettings();
            game.playClick();
        } else {
            // Touches outside every button are reported as unhandled, with no click.
            return false;
        }
        return true;
    }
}
