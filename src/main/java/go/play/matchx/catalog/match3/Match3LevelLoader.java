/*
 * Parses one semicolon-separated guide line into a SpawnGroup. Field 0 is the group id, and field
 * 1 is a comma list of cells, each optionally written as value@extra. Field 2 holds exit values
 * and field 4 holds comma-separated labels; field 3 is not read. Cell and exit numbers are shifted
 * from one-based to zero-based, and route is seeded from the shifted cells.
 */
package go.play.matchx.catalog.match3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.config.LevelConfig;
import go.play.matchx.common.config.SpawnGroup;

public final class Match3LevelLoader extends LevelConfig {

    public Match3LevelLoader(AbstractMainGame mainGame) {
        super(mainGame);
    }

    @Override
    protected final SpawnGroup parseGuideEntry(String line) {

        SpawnGroup tileGroup = new SpawnGroup(this);
        String[] rowData = line.split(";");

        // A line with fewer than five fields throws ArrayIndexOutOfBoundsException at field 4, and
        // a non-numeric id throws NumberFormatException.
        tileGroup.groupId = Integer.parseInt(rowData[0].trim());
        tileGroup.labels = rowData[4].split(",");

        // An empty cell list gives a zero-length cells array instead of null.
        if (rowData[1].trim().length() > 0) {
            String[] coords = rowData[1].trim().split(",");

            tileGroup.cells = new int[coords.length];
            // cellValues is only written for entries that contain an @, so plain entries keep
            // Java's default 0.
            tileGroup.cellValues = new int[coords.length];
            tileGroup.route = new int[coords.length];

            for (int i = 0; i < coords.length; i++) {
                String coord = coords[i].trim();
                // Entries are either "value" or "value@extra"
                if (coord.contains("@")) {
                    // Example: "12@3" stores cell 12, which the decrement below turns into 11, and
                    // stores cellValues 3, which is not decremented.
                    tileGroup.cells[i] = Integer.parseInt(coord.substring(0, coord.indexOf("@")));
                    tileGroup.cellValues[i] = Integer.parseInt(coord.substring(coord.indexOf("@") + 1));
                } else {
                    tileGroup.cells[i] = Integer.parseInt(coord);
                }
                // Level files are 1-based
                tileGroup.cells[i]--;
                // route starts out equal to the zero-based row.
                tileGroup.route[i] = tileGroup.cells[i];
            }
        } else {
            tileGroup.cells = new int[0];
        }

        if (rowData[2].trim().length() > 0) {
            String[] startCoords = rowData[2].trim().split(",");
            // Only the first two values are parsed. A single value makes index 1 out of range and
            // throws, and any third or later slot stays 0. A blank field leaves exits as the
            // SpawnGroup constructor set it.
            tileGroup.exits = new int[startCoords.length];
            // Exit values are 1-based in the file too: "2,4" becomes 1,3.
            tileGroup.exits[0] = Integer.parseInt(startCoords[0].trim());
            tileGroup.exits[0]--;
            tileGroup.exits[1] = Integer.parseInt(startCoords[1].trim());
            tileGroup.exits[1]--;
        }
        return tileGroup;
    }
}
