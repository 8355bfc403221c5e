/*
 * Tween callback for one gem. When it fires, it sets the gem's sprite alpha to 0, which hides it,
 * and gives the board piece at that gem's row and column a new type from game.randomType().
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.g2d.Sprite;

import go.play.matchx.common.core.Position;

final class GemFadeCallback implements TweenCallback {
    final StateGame game;
    final Position gem;
    final Sprite sprite;

    GemFadeCallback(StateGame f, Sprite s, Position gem) {
        game = f;
        sprite = s;
        this.gem = gem;
    }

    @Override
    public final void onEvent(int type, BaseTween<?> source) {
        sprite.setColor(1.0F, 1.0F, 1.0F, 0);
        game.board.pieceAt(gem.row, gem.col).setType(game.randomType());
    }
}
