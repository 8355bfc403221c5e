/*
 * Loads the level spec strings and saved per-level stars and scores from the platform, and parses
 * levels and guide entries on demand. The constructor fills stars and scores from the preference
 * keys "star"+i and "score"+i and groups the guide entries by id into GameController objects.
 * loadLevel turns one spec string into a LevelSpec, and parseCells converts its cell patterns into
 * board indices that depend on the fall direction. setStars and setScore store only improvements,
 * and setStars also submits the star total and reports progress through GameService.
 */
package go.play.matchx.common.config;

import go.play.platform.engine.core.BaseGame;
import go.play.platform.engine.core.PieceCache;
import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Square;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Level configuration holder and processor
 */

public class LevelConfig extends BaseGame {
    /**
     * Raw map from the group id (autoboxed Integer) to a GameController. hasGroup and getGroup
     * look up an autoboxed level id, so the level ids must equal the group ids.
     */
    final Map guides = new HashMap();

    static final String LEVEL_DATA[] =
            {"0,7,6;20#3;21,22,23",
                    "0,7,6;14#13;20,26,32,33,34,35,29,23,17,11,10,9,8",
                    "0,7,6;17#5;26#4",
                    "0,7,6;33#3,34#3;16#5",
                    "0,7,6;23#6;14#5",
                    "0,7,6;21#10;27#2,28,22,16,15,14,20,26",
                    "0,7,6;8#1,9#1,10#1,11#1,26#1,27#1,28#1,29#1;14#1,20#1,17#1,23#1",
                    "0,7,6;9#3,10#3,27#3,28#3;8#2,26#2,11#2,29#2",
                    "0,7,6;16#5,21#5;9,15#2,17,20,22#2,28",
                    "0,7,6;14#3,20#1,23#1,29#3;15,21#2,22#2,28",
                    "0,7,6;11#9,26#9;8#3,10#4,27#4,29#3",
                    "0,7,6;11#3,14#3,26#3,23#3;8#4,17,20,29#4",
                    "0,7,6;11#2,15#3,27#3,23#2;9#1,10#1,14,21#1,22#1,26",
                    "0,7,6;20#4,26#2,28#2;14,15,16,21#2,22,27#",
                    "0,7,6;9#2,10#2,20#2,23#2,27#2,28#2;15,16,21#2,22#2,33#1,34#1",
                    "0,7,6;13#11,36#11;2,3,4,5,8#1,11,14,15#1,17,20,22#1,23,26,29#1,32,33,34,35",
                    "0,7,6;23#13,33#9;2,3,4,8,10,14,15,16,17,18,22,24,26,27,28,29,30,32,34,38,39,40",
                    "0,7,6;28#10,32#2;14,15,16,20,22,26,27#5",
                    "0,7,6;8#11,15#11,29#11;1,2,3,4,5,6,7,9,10,11,12,13,14,16,17,18,19,20,21,22,23,24,25,26,27,28,30,31,32,33,34,35,36",
                    "0,7,6;12#1,35#11,39#5,42#8;1,2,4,6,8,10,11,14,15,17,19,21,23,24,25,27,28,30,31,32,34,36,38,40,41",
                    "0,7,6;3#4,4#4,8#11,9#3,10#3,11#11,15#1,16#1;21,22,27#2,28#2,33#4,34#4,39#9,40#9",
                    "0,7,6;15#8,16#8,39#2,40#2;1,2,5,6,8,11,13,14,17,18,19#4,24#4",
                    "0,7,6;16#2,21#9;17#2,22,23,27#4,28",
                    "0,7,6;11#6,22#6,26#10;9,10,14,15,16#5,17,20#6,21,23,27,28",
                    "0,7,6;12#10,19#5,24#5,31#10;2,3,5,6,7,8,10,11,13,15,16,17,18,20,21,22,23,25,26,27,28,30,32,33,35,36,37,38,40,41",
                    "0,7,6;12#5,13#5,24#5,25#5,36#5;7,9#1,11,14#1,16#1,18#1,19#1,21#1,23,26,28#1,30,31#1,33#1,35#1",
                    "0,7,6;11#8,39#8;2,8,14,17,26,29#8,32,38",
                    "0,7,6;17#12,32#12;15#3,16,22#2,23#3,26#3,27#2,33,34#3",
                    "0,7,6;16#10,17#4;26#8,32#4",
                    "0,7,6;18#6,24#4,25#6,39#6;3#5,4#5,19#3,40#5",
                    "0,7,6;19#23;2,3,4,5,8,11,17,22#7,23,29,32,35,38,39,40,41",
                    "0,7,6;10#5,15#2,28#2,33#5;11,16,17#3,21,22,26#3,27,32",
                    "0,7,6;3#21;4#8,33#2,34#2,39#2,40#2",
                    "0,7,6;10#4,22#7,33#2;21#4,26,27,28,32#3,34",
                    "0,7,6;10#4,29#6,32#9,33#3;15,16#3,20,21,26,27#6,28,30#4,34",
                    "0,7,6;4#6,36#10;5#3,15,16,21,22,42#7",
                    "0,7,6;18#5,19#4,24#4,25#5;21#8,22#8",
                    "0,7,6;2#4,5#4,33#5,34#5,38#2,41#2;3#8,28#4,39#3,40#3",
                    "0,7,6;15#4,28#10;9,10,16#4,20,21,22#3,27",
                    "0,7,6;8#2,11#2,26#2,27#2,28#2,29#2;21#2,22#2,32#2,35#2",
                    "0,7,6;11#2,17#9,20#5,21#3;8,9,10,14,16,22,23#6,27#3,28,29",
                    "0,7,6;14#3,23#7,30#3;8,9,15,21,22,29,32#6",
                    "0,7,6;2#4,12#5,31#5,41#4;18#7,20,23,25#7",
                    "0,7,6;14#5,17#5,22#7;15,16,20#3,21#6,23,27,28,29",
                    "0,7,6;9#5,11#4,26#9;4,10,15,16#3,20,21,25,27#1,31,32#4",
                    "0,7,6;1#6,6#13,37#13,42#6;2,3,4,5,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,38,39,40,41",
                    "0,7,6;1#5,6#8,37#8,42#5;12,13#8,17,18,19,25,28,29,30,31#8",
                    "0,7,6;3#11,33#5;9#4,27#3,39#6",
                    "0,7,6;14#4,15#4,16#8;8,9,10,20#9,26,27,28",
                    "0,7,6;38#8,39#16,40#8;3,4#4,9#13,14#7,28#3",
                    "0,7,6;30#24;2,3,4,8,10,12#7,14,15,16,26,27,28,32,34,38,39,40",
                    "0,7,6;6#14,13#9,37#8;18#10,19,20,23,24,25,26,29,30,38#11",
                    "0,7,6;9#3,24#6,28#8;15,17#6,21#6,23,27",
                    "0,7,6;29#10,42#10;2#5,6#3,30#4,32#4",
                    "0,7,6;14#8,17#13;9#2,16#7,20#4,28,31,32,33,34",
                    "0,7,6;4#3,10#11,33#11,39#3;5#7,15,16,21#3,22#3,27,28,38#7",
                    "0,7,6;2#4,5#4,23#6,38#4,41#4;11,12,13#10,16,17,18,22,28,29,30,35,36",
                    "0,7,6;15#3,16#2,28#5,34#6;5#3,21,22,27,35#8",
                    "0,7,6;11#4,15#9,17#5,29#7;8,9,10,14,16#2,20,21,22,23#4,26,27#7,28",
                    "0,7,6;23#35;1#5,6#4,8,9,10,11,14,17,20,26,29,32,33,34,35,37#4,42#5"};

    protected AbstractMainGame platform;
    /**
     * Set once in the constructor; the public constructor always passes Down, so parseCells uses
     * the mirrored formulas only when the private constructor is given another value.
     */
    private Board.Fall fallDirection;
    protected String levelSpecs[];
    /**
     * Best star count per level, indexed by level minus one and the same length as levelSpecs.
     */
    public int[] stars;
    /**
     * Best score per level, indexed like stars.
     */
    public long[] scores;
    public String configEntries[];

    public LevelConfig(AbstractMainGame game) {
        this(game, Board.Fall.Down);
    }

    /**
     * Loads the level specifications and saved progress, and groups the config entries by their id.
     */
    private LevelConfig(AbstractMainGame game, Board.Fall side) {
        this.platform = game;
        this.fallDirection = side;
        levelSpecs = platform.services.getLevelSpecs();
        // cache is inherited and receives the level count, one slot per level spec.
        cache = new PieceCache(this, levelSpecs.length);

        configEntries = platform.services.getConfigEntries();

        stars = new int[levelSpecs.length];
        scores = new long[levelSpecs.length];

        // Restores saved progress; index i here is level i + 1, matching the level - 1 used by the
        // setters.
        for (int i = 0; i < levelSpecs.length; i++) {
            stars[i] = platform.preferences.getInteger("star" + i);
            scores[i] = platform.preferences.getLong("score" + i);
        }

        // The first entry for an id creates its GameController, and later entries with that id are
        // appended in the order getConfigEntries returned them.
        for (String entry : configEntries) {
            SpawnGroup group = parseGuideEntry(entry);

            if (guides.containsKey(group.groupId)) {
                ((GameController) guides.get(group.groupId)).add(group);
            } else {
                GameController steps = new GameController();
                steps.add(group);
                guides.put(group.groupId, steps);
            }
        }
    }

    /**
     * Converts a "#" or "%" pattern into a list of cell indices.
     * The text format would be
     * offset#length (consecutive cells)
     * offset%length (cells stepping one row at a time)
     * or simply a single cell
     */
    private List parseCells(String list, int rows, int columns) {
        List result = new ArrayList();

        // "#" is tested first, so a pattern containing both "#" and "%" takes this branch. Input
        // cells are 1-based. Falling down, "5#3" gives 4, 5, 6; otherwise, with rows 7 and columns
        // 6, it gives 37, 36, 35, mirrored from rows * columns.
        if (list.contains("#")) {
            String[] range = list.split("#");

            int head = Integer.parseInt(range[0].trim());
            for (int i = 0, limit = Integer.parseInt(range[1].trim()); i < limit; i++) {
                int position = (isFallingDown()) ?
                        (head - 1 + i) :
                        (rows * columns - head - i);

                result.add(Integer.valueOf(position));
            }
        } else if (list.contains("%")) {
            String[] range = list.split("%");

            int head = Integer.parseInt(range[0].trim());
            for (int i = 0, limit = Integer.parseInt(range[1].trim()); i < limit; i++) {
                // Steps columns cells per item and moves on by one cell after every rows items;
                // with rows 7 and columns 6, "3%3" gives 2, 8, 14.
                int position = (isFallingDown()) ?
                        (head - 1 + i / rows + i % rows * columns) :
                        (rows * columns - head - i / rows - i % rows * columns);

                result.add(Integer.valueOf(position));
            }
        } else {
            int position = Integer.parseInt(list.trim());

            // A single cell "5" becomes 4 when falling down, or 42 - 5 = 37 on a 7 by 6 board
            // otherwise.
            if (isFallingDown())
                position--;
            else
                position = rows * columns - position;

            result.add(Integer.valueOf(position));
        }

        return result;
    }

    /**
     * @return true if pieces fall down
     */
    private boolean isFallingDown() {
        return fallDirection == Board.Fall.Down;
    }

    /**
     * Needs at least five ";" fields: group id, cells, exits, extra cells and labels. The cells
     * and exits are turned from 1-based into 0-based indexes.
     */
    protected SpawnGroup parseGuideEntry(String entry) {
        SpawnGroup mapping = new SpawnGroup(this);

        String[] data = entry.split(";");

        mapping.groupId = Integer.parseInt(data[0].trim());

        mapping.labels = data[4].split(",");

        String[] items = data[1].trim().split(",");
        String[] exit = data[2].trim().split(",");

        mapping.cells = new int[items.length];
        mapping.cellValues = new int[items.length];
        // route holds the cells in order plus one final slot for the exit chosen below.
        mapping.route = new int[items.length + 1];
        for (int i = 0; i < items.length; i++) {
            String str = items[i].trim();
            // "cell@value" sets both arrays; a bare cell leaves its cellValue at 0.
            if (str.contains("@")) {
                mapping.cells[i] = Integer.parseInt(str.substring(0, str.indexOf("@")));
                mapping.cellValues[i] = Integer.parseInt(str.substring(str.indexOf("@") + 1));
            } else
                mapping.cells[i] = Integer.parseInt(str);
            mapping.cells[i]--;
            mapping.route[i] = mapping.cells[i];
        }

        mapping.exits = new int[exit.length];
        // The exit field must hold at least two values; with one, writing exits[1] throws
        // ArrayIndexOutOfBoundsException.
        mapping.exits[0] = Integer.parseInt(exit[0].trim());
        mapping.exits[0]--;
        mapping.exits[1] = Integer.parseInt(exit[1].trim());
        mapping.exits[1]--;

        boolean contains0 = false;

        // Only the cell slots are searched, not the still-empty last slot. For example, cells
        // "3,4" (2 and 3 after conversion) with exits "3,9" (2 and 8) set contains0, so the route
        // ends at 8.
        for (int i = 0; i < mapping.route.length - 1; i++) {
            if (mapping.route[i] == mapping.exits[0]) {
                contains0 = true;
                break;
            }
        }

        // the route ends at whichever exit is not already one of its cells
        mapping.route[items.length] = mapping.exits[(contains0 ? 1 : 0)];

        // extraCells stays null when this field is blank.
        if (data[3].trim().length() > 0) {
            String[] dummy = data[3].trim().split(",");
            mapping.extraCells = new int[dummy.length];
            for (int i = 0; i < dummy.length; i++) {
                String str = dummy[i].trim();
                mapping.extraCells[i] = Integer.parseInt(str) - 1;
            }
        }

        return mapping;
    }

    /**
     * Sets a new star score.
     *
     * @param level levels incrementally from 1
     */
    public final void setStars(int level, int star) {
        // rating is the gain over the stored best. For example, stored 1 and new 3 gives 2: 3 is
        // saved, and reportProgress receives 2. An equal or lower star count changes nothing.
        int rating = star - this.stars[level - 1];
        if (rating > 0) {
            this.stars[level - 1] = star;
            platform.preferences.putInteger("star" + (level - 1), star);
            // The flush comes before the submit because getTotalStars reads the counts back from
            // preferences, not from the array.
            platform.preferences.flush();
            platform.services.submitScore(GameService.getId(GameService.Leaderboard.HighStar.ordinal()), getTotalStars());
            GameService.reportProgress(platform.services, rating);
        }
    }

    public final void setScore(int level, long score) {
        int index = level - 1;

        // Only a strictly higher score is kept and persisted.
        if (score > this.scores[index]) {
            this.scores[index] = score;
            platform.preferences.putLong("score" + index, score);
            platform.preferences.flush();
        }
    }

    /**
     * Generates level data using the raw level specification
     *
     * @param levelId levels incrementally from 1
     */
    public final LevelSpec loadLevel(int levelId) {
        // Format is rows,cols,boardRows,colorCount;goalCode,limitValue,g#g#g;obstacles;fixed pieces.
        // levelId is 1-based, and the first two fields are required.
        String levelDesc = levelSpecs[levelId - 1];
        LevelSpec spec = new LevelSpec(this);

        // data[0] needs four values and data[1] needs three, or parsing throws
        // ArrayIndexOutOfBoundsException.
        String[] data = levelDesc.split(";");

        String[] size = data[0].split(",");
        spec.rows = Integer.parseInt(size[0].trim());
        spec.cols = Integer.parseInt(size[1].trim());
        spec.boardRows = Integer.parseInt(size[2].trim());
        spec.colorCount = Integer.parseInt(size[3].trim());

        String[] target = data[1].split(",");
        spec.goalCode = Integer.parseInt(target[0].trim());
        spec.limitValue = Integer.parseInt(target[1].trim());

        // For example, "100#200#300" fills starScores with 100, 200 and 300.
        String[] kills = target[2].split("#");
        int index = 0;
        // starScores has three slots, so more than three values throw, while fewer leave the
        // rest at 0.
        for (String item : kills) {
            spec.starScores[index++] = Integer.parseInt(item.trim());
        }

        //phase 2 - parse obstacles
        if (data.length > 2 && data[2].trim().length() > 0) {
            String[] config = data[2].split(",");

            // The obstacle field is used only for goalCode 12 or 22 (up to three stack values)
            // and 11 or 21 (bars). Other types ignore it.
            switch (spec.goalCode) {
                case 12:
                case 22:
                    index = 0;
                    for (String item : config) {
                        // The values are not trimmed, so each must be bare digits, and more than
                        // three overflow the three slots.
                        spec.stacks[index++] = Integer.parseInt(item);
                    }
                    break;
                case 11:
                case 21:
                    spec.bars = new HashMap();

                    for (String seq : config) {
                        String[] init = seq.split("@");

                        // An item is "mode@cells" or just the cells with mode 0. For example,
                        // "1@5#3" puts stObstacle11 on three cells, and an unknown mode maps to
                        // stNone.
                        int mode = (init.length == 1) ? 0 : Integer.parseInt(init[0].trim());
                        Square.Bar wall;
                        switch (mode) {
                            case 0:
                                wall = Square.Bar.stObstacle1;
                                break;
                            case 1:
                                wall = Square.Bar.stObstacle11;
                                break;
                            case 2:
                                wall = Square.Bar.stObstacle12;
                                break;
                            default:
                                wall = Square.Bar.stNone;

                        }
                        List range = parseCells(init.length == 1 ? init[0] : init[1], spec.cols, spec.boardRows);

                        for (Iterator p = range.iterator(); p.hasNext(); ) {
                            int position = ((Integer) p.next()).intValue();
                            // A position given twice keeps the bar from the later item.
                            spec.bars.put(position, wall);
                        }
                    }
                    break;
            }
        }

        //phase 3 - parse fixed pieces
        if (data.length > 3 && data[3].trim().length() > 0) {
            String[] seq = data[3].split(",");

            // Both maps are created whenever this field is non-empty, even if only one kind of
            // entry follows.
            spec.fixedPieces = new HashMap();
            spec.obstacles = new HashMap();

            for (String item : seq) {
                String[] init = item.split("@");

                int index2 = 0;
                int mode = Integer.parseInt(init[index2++].trim());

                // An item without "@" is parsed for its mode but places nothing.
                if (init.length == 2) {
                    List range = parseCells(init[index2++], spec.cols, spec.boardRows);

                    for (Iterator p = range.iterator(); p.hasNext(); ) {
                        int position = ((Integer) p.next()).intValue();

                        // A mode whose text starts with 9 places an obstacle, for example "91@4"
                        // gives stObstacle11 at cell 3 when falling down. Other 9 codes give
                        // stNone, and non-9 codes outside the listed ones give sqEmpty.
                        if (init[0].startsWith("9")) {
                            Piece.Obstacle block;
                            switch (mode) {
                                case 9:
                                    block = Piece.Obstacle.stObstacle1;
                                    break;
                                case 91:
                                    block = Piece.Obstacle.stObstacle11;
                                    break;
                                case 92:
                                    block = Piece.Obstacle.stObstacle12;
                                    break;
                                default:
                                    block = Piece.Obstacle.stNone;

                            }

                            spec.obstacles.put(position, block);
                        } else {
                            Piece.Type type;
                            switch (mode) {
                                case 1:
                                    type = Piece.Type.sqFixed1;
                                    break;
                                case 2:
                                    type = Piece.Type.sqFixed2;
                                    break;
                                case 3:
                                    type = Piece.Type.sqFixed3;
                                    break;
                                case 21:
                                    type = Piece.Type.sqFixed21;
                                    break;
                                case 22:
                                    type = Piece.Type.sqFixed22;
                                    break;
                                case 31:
                                    type = Piece.Type.sqFixed31;
                                    break;
                                case 32:
                                    type = Piece.Type.sqFixed32;
                                    break;
                                default:
                                    type = Piece.Type.sqEmpty;
                            }
                            spec.fixedPieces.put(position, type);
                        }
                    }
                }
            }
        }
        return spec;
    }

    public final boolean hasGroup(int levelId) {
        return guides.containsKey(levelId);
    }

    public final int getLevelCount() {
        return levelSpecs.length;
    }

    public final GameController getGroup(int levelId) {
        return (GameController) guides.get(levelId);
    }

    /**
     * Sums the saved preference values over every level rather than the stars array, so it
     * includes anything just flushed by setStars.
     */
    public final int getTotalStars() {
        int result = 0;

        for (int i = 0; i < levelSpecs.length; i++) {
            result += platform.preferences.getInteger("star" + i);
        }

        return result;
    }
}
