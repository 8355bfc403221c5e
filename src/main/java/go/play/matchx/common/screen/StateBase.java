/*
 * Base screen for AbstractMainGame: the game calls reset then show when switching to it, and
 * update then draw once per frame while it is current. Each screen owns its TweenManager, so its
 * tweens stop advancing while another screen is shown.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.InputAdapter;

import go.play.matchx.AbstractMainGame;

public class StateBase extends InputAdapter {
    public final AbstractMainGame game;
    protected TweenManager tweenManager = new TweenManager();

    public StateBase(AbstractMainGame game) {
        this.game = game;
    }

    /**
     * Advances this screen's tweens.
     */
    public void update(double delta) {
        tweenManager.update((float) delta);
    }

    public void draw() {
    }

    public void show() {
    }

    public void resume() {
    }

    public void reset() {
    }

    public TweenManager getTweenManager() {
        return tweenManager;
    }
}
