/*
 * Runs when the arrow tween that onFallDone starts for an sqDown1 piece ends: applies the drop {1,
 * 0, 0} to the goal and empties fadingSprites.
 */
package go.play.matchx.catalog.match3.hint;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

final class LeftEffectCallback implements TweenCallback
{
	final Match3Game owner;

	LeftEffectCallback(Match3Game gameOwner)
	{
		owner = gameOwner;
	}

	@Override
	public final void onEvent(int type, BaseTween<?> source)
	{
		owner.goal.applyDrop(new long[] { 1L, 0L, 0L });
		owner.fadingSprites.clear();
	};
}
