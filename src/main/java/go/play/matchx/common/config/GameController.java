/*
 * Holds spawn groups in insertion order, with a step index that callers move forward with advance
 * and rewind with reset.
 */
package go.play.matchx.common.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The spawn groups of one id in config order, stepped through one at a time.
 */
public final class GameController {
    private final List<SpawnGroup> groups = new ArrayList<SpawnGroup>();
    private int step;

    public final void add(SpawnGroup group) {
        groups.add(group);
    }

    public final Iterable<SpawnGroup> spawnGroups() {
        return groups;
    }

    public final void reset() {
        step = 0;
    }

    public final void advance(long steps) {
        step += steps;
    }

    /**
     * True once the step has passed the last group.
     */
    public final boolean isFinished() {
        return step >= groups.size();
    }

    public final SpawnGroup current() {
        // Reading current once isFinished is true throws IndexOutOfBoundsException, so check
        // isFinished first.
        return groups.get(step);
    }
}
