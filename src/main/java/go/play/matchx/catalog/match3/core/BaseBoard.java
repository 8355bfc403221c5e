/*
 * Adds nothing to Match3Board: both constructors pass straight through, one building a board for a
 * level and one copying an existing board.
 */
package go.play.matchx.catalog.match3.core;

import go.play.matchx.common.config.GameController;
import go.play.matchx.common.config.LevelSpec;
import go.play.matchx.common.core.Board;

public class BaseBoard extends Match3Board {
    public BaseBoard(LevelSpec level, GameController controller, Board.Fall fall) {
        super(level, controller, fall);
    }

    // Clone copy constructor
    public BaseBoard(Board src) {
        super(src);
    }
}
