/*
 * Tween callback that sets the game to Wait and then, only if game.hasGuide() is true, builds a
 * fresh guide table and shows it as the ShowingGuideTable popup. Wait is set even when there is no
 * guide.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class GuideTableCallback implements TweenCallback {
    final StateGame game;

    GuideTableCallback(StateGame f) {
        game = f;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        game.state = StateGame.State.Wait;
        if (game.hasGuide()) {
            game.guideTable = game.createGuideTable();
            game.popup = StateGame.StatePopup.ShowingGuideTable;
        }
    }
}
