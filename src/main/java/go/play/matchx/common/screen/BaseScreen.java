/*
 * Base for screens and popups that sit on a StateGame. It holds the game, a tween manager that
 * update advances each frame, the shared Localizer and a reusable touch vector, and it starts a
 * fade when constructed. The input and draw hooks do nothing and return false by default.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.math.Vector3;

import go.play.matchx.common.config.Localizer;

public class BaseScreen {

    public StateGame game = null;
    protected TweenManager tweenManager = new TweenManager();
    protected Localizer localizer;
    protected Vector3 touchPoint;

    public BaseScreen(StateGame game) {
        this(game, true);
    }

    public BaseScreen(StateGame game, boolean fastFade) {
        this.game = game;
        localizer = Localizer.getInstance();
        touchPoint = new Vector3();
        // A fast fade passes 0.2 to fadeTo and a slow fade passes 0.5. The one-argument
        // constructor always picks the fast one.
        if (fastFade) {
            this.game.game.fadeTo(0.2F);
        } else {
            this.game.game.fadeTo(0.5F);
        }
    }

    public final void update(double deltaTime) {
        tweenManager.update((float) deltaTime);
    }

    public boolean keyDown(int keycode) {
        return false;
    }

    public void draw() {
    }

    public boolean touchUp(int button) {
        return false;
    }
}
