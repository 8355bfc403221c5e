/*
 * When this tween callback fires, it empties the game's beamSprites, whatever the event type or
 * source tween.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class ClearTweenCallback implements TweenCallback {
    final StateGame game;

    ClearTweenCallback(StateGame f) {
        game = f;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        game.beamSprites.clear();
    }
}
