package go.play.matchx.catalog.match3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.config.LevelConfig;
import go.play.matchx.common.config.SpawnGroup;

public final class Match3LevelLoader extends LevelConfig {

    public Match3LevelLoader(AbstractMainGame mainGame) {
        super(mainGame);
    }

    /**
     * Parses one semicolon-separated level line: field 0 is the id, 1 the cell list, 2 the origin
     * and 4 comma-separated groups. Field 3 is not read.
     */
    @Override
    protected final SpawnGroup parseTileRule(String line) {

        SpawnGroup tileGroup = new SpawnGroup(this);
        String[] rowData = line.split(";");

        tileGroup.id = Integer.parseInt(rowData[0].trim());
        tileGroup.groups = rowData[4].split(",");

        // An empty cell list gives a zero-length rows array instead of null.
        if (rowData[1].trim().length() > 0) {
            String[] coords = rowData[1].trim().split(",");

            tileGroup.rows = new int[coords.length];
            tileGroup.cols = new int[coords.length];
            tileGroup.startRows = new int[coords.length];

            for (int i = 0; i < coords.length; i++) {
                String coord = coords[i].trim();
                // Entries are either "value" or "value@extra"
                if (coord.contains("@")) {
                    // Only the row is made zero-based below; the part after @ is stored as
                    // written, so "3@5" gives row 2, column 5.
                    tileGroup.rows[i] = Integer.parseInt(coord.substring(0, coord.indexOf("@")));
                    tileGroup.cols[i] = Integer.parseInt(coord.substring(coord.indexOf("@") + 1));
                } else {
                    tileGroup.rows[i] = Integer.parseInt(coord);
                }
                // Level files are 1-based
                tileGroup.rows[i]--;
                // startRows starts out equal to the zero-based row.
                tileGroup.startRows[i] = tileGroup.rows[i];
            }
        } else {
            tileGroup.rows = new int[0];
        }

        if (rowData[2].trim().length() > 0) {
            String[] startCoords = rowData[2].trim().split(",");
            tileGroup.origin = new int[startCoords.length];
            // Origin values are 1-based in the file too: "2,4" becomes 1,3.
            tileGroup.origin[0] = Integer.parseInt(startCoords[0].trim());
            tileGroup.origin[0]--;
            tileGroup.origin[1] = Integer.parseInt(startCoords[1].trim());
            tileGroup.origin[1]--;
        }
        return tileGroup;
    }
}
