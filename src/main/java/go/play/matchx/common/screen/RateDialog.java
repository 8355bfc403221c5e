/*
 * Five-star rating popup that remembers the popup open when it was created and restores it when
 * dismissed. Tapping a star sets rating to 1..5 and replaces the centred message with one matching
 * that rating. The rate button acts only once a star is chosen, and it calls the rating service
 * only for 4 or 5 stars. Later, Back and Escape restore the previous popup without rating.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import go.play.framework.input.touch.HitArea;
import go.play.matchx.helper.Assets;

public final class RateDialog extends BaseScreen {

    private static final Rectangle rateBounds = new Rectangle(76, 490, 169, 65);
    private static final Rectangle laterBounds = new Rectangle(256, 500, 151, 62);
    HitArea rateButton;
    HitArea laterButton;

    /**
     * 0 means no star is chosen yet. Taps set it to 1..5, and nothing sets it back to 0.
     */
    int rating = 0;
    HitArea[] starAreas;
    String msg;
    float msgx;
    StateGame.StatePopup returnPopup;

    protected RateDialog(StateGame game) {
        super(game);
        rateButton = new HitArea(rateBounds);
        laterButton = new HitArea(laterBounds);
        // One 64x64 area over each star as draw() places it.
        starAreas = new HitArea[5];
        for (int i = 0; i < 5; i++) {
            starAreas[i] = new HitArea(new Rectangle(i * 70 + 70, 310, 64, 64));
        }
        msg = "Hi,rate us if you like the game!";
        // Centres the message in a 480-wide layout: half of 480 minus half the measured text width
        // truncated to int. A 200-wide message starts at 240 - 100 = 140.
        msgx = 480 / 2 - (int) new GlyphLayout(Assets.font, msg).width / 2;
        // The game's popup at construction time is the one restorePopup puts back.
        returnPopup = game.popup;
    }

    private void restorePopup() {
        game.popup = returnPopup;
    }

    @Override
    public final boolean keyDown(int keycode) {
        if (Input.Keys.BACK == keycode || Input.Keys.ESCAPE == keycode) {
            restorePopup();
        }
        return false;
    }

    @Override
    public final void draw() {
        SpriteBatch batch = game.game.getBatch();

        batch.draw(Assets.popupBackground, 20, 180);

        // The rate button shows its enabled image only once rating is above 0, which matches the
        // check touchUp makes before acting.
        batch.draw(rating > 0 ? Assets.rateEnabled : Assets.rateDisabled, rateBounds.x, rateBounds.y);
        batch.draw(Assets.laterTexture, laterBounds.x, laterBounds.y);

        Assets.titleFont.draw(batch, "Rate us!", 180, 240);

        for (int i = 0; i < 5; i++) {
            // Stars with an index below the rating are lit, so rating 3 lights indexes 0, 1 and 2.
            batch.draw(i < rating ? Assets.starOn : Assets.starOff, i * 70 + 70, 310);
        }
        Assets.font.draw(batch, msg, msgx, 420);
    }

    @Override
    public final boolean touchUp(int button) {
        if (button == Input.Buttons.LEFT) {
            touchPoint.x = Gdx.input.getX();
            touchPoint.y = Gdx.input.getY();
            game.game.getCamera().unproject(touchPoint);

            for (int i = 0; i < 5; i++) {
                // The star hit areas match the draw positions. The first star hit sets rating to
                // its index plus one, re-centres the new message and ends the loop.
                if (starAreas[i].contains((int)touchPoint.x, (int)touchPoint.y)) {
                    rating = i + 1;
                    switch (rating) {
                        case 0:
                            msg = "Hi,rate us if you like the game!";
                            break;
                        case 1:
                            msg = "Thanks for your feedback!";
                            break;
                        case 2:
                            msg = "Thanks for your feedback!";
                            break;
                        case 3:
                            msg = "Thanks for your feedback!";
                            break;
                        case 4:
                            msg = "Like it, thanks your support!";
                            break;
                        case 5:
                            msg = "Love it, thanks and enjoy it!";
                            break;
                        default:
                            msg = "Thanks for your feedback!";
                    }
                    msgx = 480 / 2 - (int) new GlyphLayout(Assets.font, msg).width / 2;
                    break;
                }
            }

            // With no star chosen, rate does nothing but still returns early. With 4 or 5 stars it
            // calls rateApp and then restores the popup, and with 1 to 3 it only restores it.
            if (rateButton.contains((int)touchPoint.x, (int)touchPoint.y)) {
                if (rating > 0) {
                    if (rating > 3) {
                        game.game.services.rateApp();
                    }
                    restorePopup();
                }
                return false;
            }

            // Later restores the previous popup whatever the rating is.
            if (laterButton.contains((int)touchPoint.x, (int)touchPoint.y)) {
                restorePopup();
            }
        }
        return false;
    }
}
