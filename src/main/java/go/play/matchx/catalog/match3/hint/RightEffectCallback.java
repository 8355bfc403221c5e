/*
 * Runs when the arrow tween that onFallDone starts for an sqDown2 piece ends: applies the drop {0,
 * 1, 0} to the goal and empties fadingSprites.
 */
package go.play.matchx.catalog.match3.hint;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class RightEffectCallback implements TweenCallback
{
	final Match3Game owner;

	RightEffectCallback(Match3Game game_owner)
	{
		owner = game_owner;
	}

	@Override
	public final void onEvent(int type, BaseTween<?> source)
	{
		owner.goal.applyDrop(new long[] { 0L, 1L, 0L });
		owner.fadingSprites.clear();
	};
}
