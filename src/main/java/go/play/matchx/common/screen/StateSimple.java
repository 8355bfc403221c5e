/*
 * Screen base with a fixed lifecycle. While Loading, each update polls the asset manager and calls
 * show() once loading completes. It then spends fadeInDuration seconds in TransitionIn before
 * becoming Active. Subclasses supply setup, which runs in the constructor, and drawContent, which
 * draw paints over the full background only once loading is done. Back or Escape on key release
 * goes to the menu.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.helper.Assets;

public abstract class StateSimple extends StateBase {
    private double elapsedTime;
    private double fadeInDuration;
    protected Vector3 tempPosition = new Vector3();
    private State phase = State.Loading;
    private double activeStartTime;

    public StateSimple(AbstractMainGame game) {
        super(game);
        // setup runs before the timing fields are assigned and before the subclass's own field
        // initializers, so setup cannot rely on either.
        setup();
        elapsedTime = 0.0;
        fadeInDuration = 0.5;
        activeStartTime = fadeInDuration;
    }
    
    protected abstract void setup();
    
    protected abstract void drawContent(SpriteBatch batch);

    /**
     * The touch point in world coordinates.
     */
    protected final Vector3 unproject(int screenX, int screenY) {
        // Reuses tempPosition, so the returned vector is overwritten by the next call.
        return game.getCamera().unproject(tempPosition.set(screenX, screenY, 0));
    }

    protected void goToMenu() {
        game.showScreen("StateMenu");
        game.services.onBackToMenu();
    }

    private enum State {
        Loading, TransitionIn, Active, TransitionOut
    }

    @Override
    public final void update(double deltaTime) {
        super.update(deltaTime);
        if (phase == State.Loading) {
            if (game.getAssets().update()) {
                show();
                phase = State.TransitionIn;
            }
        } else if (phase == State.TransitionIn) {
            elapsedTime += deltaTime;
            if (elapsedTime >= fadeInDuration) {
                phase = State.Active;
                // On becoming Active, the timer is set to activeStartTime, which equals the
                // fade-in length of 0.5, rather than to 0.
                elapsedTime = activeStartTime;
            }
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        if (Input.Keys.BACK == keycode || Input.Keys.ESCAPE == keycode) {
            goToMenu();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void draw() {
        SpriteBatch batch = game.getBatch();
        if (phase != State.Loading) {
            batch.draw(Assets.BACKGROUND, 0, 0);
            drawContent(batch);
        }
    }

    @Override
    public void reset() {
        // Going back to Loading makes the next updates poll the assets again and call show() once
        // more when loading completes.
        phase = State.Loading;
        elapsedTime = 0.0;
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(this);
    }
}
