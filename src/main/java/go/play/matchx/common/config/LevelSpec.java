/*
 * Holds one parsed level for the game core: the sizes, the colour count, the goal code and limit,
 * three star thresholds, up to three stack values, and maps keyed by cell index for bars, fixed
 * pieces and obstacles. Each map stays null when the level does not set it.
 */
package go.play.matchx.common.config;

import java.util.Map;

/**
 * Level specification used by the game core
 */
public final class LevelSpec {
    public int[] starScores;
    final LevelConfig levelConfig;
    public int rows;
    public int cols;
    public int boardRows;
    public int colorCount;
    public int[] stacks;
    public byte[][] extraBlocks;
    public int goalCode;
    public int limitValue;

    public Map bars = null;

    public Map fixedPieces = null;

    public Map obstacles = null;

    public LevelSpec(LevelConfig config) {
        levelConfig = config;
        starScores = new int[]{0, 0, 0};
        stacks = new int[]{0, 0, 0};
    }

    /**
     * rows defaults to 0, so a freshly built spec counts as active; only a negative rows marks it
     * inactive.
     */
    public final boolean isActive() {
        return rows >= 0;
    }
}
