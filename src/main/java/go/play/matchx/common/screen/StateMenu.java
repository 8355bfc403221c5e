package go.play.matchx.common.screen;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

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

    private final GlyphLayout layout = new GlyphLayout();

    public StateMenu(AbstractMainGame game) {
        super(game);
    }

    @Override
    protected void setup() {
        playBounds = new Rectangle(120, 300, 240, 64);
        leaderboardBounds = new Rectangle(120, 390, 240, 64);
        achievementsBounds = new Rectangle(120, 480, 240, 64);
        soundBounds = new Rectangle(120, 570, 240, 64);
    }

    @Override
    protected void drawContent(SpriteBatch batch) {
        layout.setText(Assets.titleFont, "MatchX");
        Assets.titleFont.draw(batch, layout, (480 - layout.width) / 2, 150);
        drawButton(batch, playBounds, "Play");
        drawButton(batch, leaderboardBounds, "Leaderboard");
        drawButton(batch, achievementsBounds, "Achievements");
        drawButton(batch, soundBounds, game.soundOn ? "Sound on" : "Sound off");
    }

    private void drawButton(SpriteBatch batch, Rectangle bounds, String label) {
        batch.draw(Assets.BUTTON, bounds.x, bounds.y, bounds.width, bounds.height);
        layout.setText(Assets.font, label);
        Assets.font.draw(batch, layout, bounds.x + (bounds.width - layout.width) / 2,
                bounds.y + (bounds.height - layout.height) / 2);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        tempPosition.set(screenX, screenY, 0);
        game.getCamera().unproject(tempPosition);
        float x = tempPosition.x;
        float y = tempPosition.y;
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
            return false;
        }
        return true;
    }
}
