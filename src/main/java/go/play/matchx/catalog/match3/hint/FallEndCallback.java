package go.play.matchx.catalog.match3.hint;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import go.play.matchx.common.core.Piece.Type;
import go.play.matchx.common.core.Position;
import go.play.matchx.common.screen.StateGame.State;

/**
 * Ends the hint move. It writes the heavy type into the destination cell and then advances the
 * state the same way onFallDone does when no hint starts.
 */
final class FallEndCallback implements TweenCallback
{
	final Match3Game owner;
	final Position cell;
    final Type pieceType;

	FallEndCallback(Match3Game game_owner, Position to, Type type)
	{
		owner = game_owner;
		cell = to;
		pieceType = type;
	}

	@Override
    public final void onEvent(int type, BaseTween<?> source)
    {
        // The type is written only now, so until the tween ends the board cell keeps its old
        // piece.
        owner.board.pieceAt(cell.row, cell.col).setType(pieceType);
		owner.fallingSprites.clear();

        // This must match onFallDone's handling: no pending falls means the board is done and
        // the level end is checked, otherwise wait.
        owner.pending = owner.board.collectPending();
        if (owner.pending.isEmpty())
        {
            owner.state = State.DisappearingBoard;
            owner.checkLevelEnd();
        }
        else
        {
        	owner.state = State.Wait;
        }
    };

}
