/*
 * When this tween callback fires, it sets the game's hintActive flag to false, whatever the event
 * type or source tween.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class ResetFlagCallback implements TweenCallback {
    final StateGame game;

    ResetFlagCallback(StateGame f) {
        game = f;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        game.hintActive = false;
    }
}
