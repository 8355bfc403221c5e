/*
 * Plain data holder filled field by field; the constructor sets only the owning LevelConfig.
 */
package go.play.matchx.common.config;

/**
 * One config entry: a group of cells, their values, the route through them and its exits.
 */
public final class SpawnGroup {
    final LevelConfig levelConfig;
    public int groupId;
    public String[] labels;
    public int[] cells;
    public int[] cellValues;
    public int[] route;
    public int[] exits;
    public int[] extraCells;

    public SpawnGroup(LevelConfig config) {
        levelConfig = config;
    }
}
