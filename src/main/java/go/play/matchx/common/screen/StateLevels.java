package go.play.matchx.common.screen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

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

    private final GlyphLayout layout = new GlyphLayout();

    public StateLevels(AbstractMainGame game) {
        super(game);
    }

    @Override
    protected void setup() {
        levelBounds = new Rectangle[game.levelConfig.getLevelCount()];
        for (int i = 0; i < levelBounds.length; i++) {
            levelBounds[i] = new Rectangle(16 + (i % 4) * 114, 100 + (i / 4) * 150, 105, 140);
        }
        backBounds = new Rectangle(120, 716, 240, 64);
    }

    @Override
    protected void drawContent(SpriteBatch batch) {
        drawCentered(batch, Assets.titleFont, "Levels", 0, 30, 480);
        for (int i = 0; i < levelBounds.length; i++) {
            Rectangle bounds = levelBounds[i];
            batch.draw(Assets.BUTTON, bounds.x, bounds.y, bounds.width, bounds.height);
            drawCentered(batch, Assets.font, String.valueOf(i + 1), bounds.x, bounds.y + 10, bounds.width);
            // Three 30x30 stars, the earned ones lit.
            for (int s = 0; s < 3; s++) {
                batch.draw(s < game.levelConfig.stars[i] ? Assets.starOn : Assets.starOff,
                        bounds.x + 4 + s * 33, bounds.y + 55, 30, 30);
            }
            if (game.levelConfig.scores[i] > 0) {
                drawCentered(batch, Assets.SCORE_FONT, String.valueOf(game.levelConfig.scores[i]),
                        bounds.x, bounds.y + 100, bounds.width);
            }
        }
        batch.draw(Assets.BUTTON, backBounds.x, backBounds.y, backBounds.width, backBounds.height);
        drawCentered(batch, Assets.font, "Back", backBounds.x, backBounds.y + 18, backBounds.width);
    }

    private void drawCentered(SpriteBatch batch, BitmapFont font, String text, float x, float y, float width) {
        layout.setText(font, text);
        font.draw(batch, layout, x + (width - layout.width) / 2, y);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        tempPosition.set(screenX, screenY, 0);
        game.getCamera().unproject(tempPosition);
        float x = tempPosition.x;
        float y = tempPosition.y;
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
