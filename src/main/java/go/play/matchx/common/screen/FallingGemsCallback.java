/*
 * When this tween callback fires, it sets the game's state to FallingGems, ignoring the event type
 * and the source tween.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class FallingGemsCallback implements TweenCallback {
    final StateGame game;

    FallingGemsCallback(StateGame f) {
        game = f;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        game.state = StateGame.State.FallingGems;
    }
}
