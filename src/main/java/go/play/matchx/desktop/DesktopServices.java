// Stand-in for the Play Games, ads and analytics services: each such call is only printed.
package go.play.matchx.desktop;

import com.badlogic.gdx.Gdx;

import go.play.matchx.AbstractMainGame;
import go.play.platform.PlatformServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the level specs and guide entries from the data files in the resources.
 */
public class DesktopServices implements PlatformServices {
    /**
     * Chooses which guide file getConfigEntries reads.
     */
    private final AbstractMainGame.Type type;

    public DesktopServices(AbstractMainGame.Type type) {
        this.type = type;
    }

    /**
     * Reads a bundled text file, splits it on LF or CRLF, trims each line and drops blank ones;
     * example: lines "a", "" and " b " give {"a", "b"}.
     */
    private static String[] readLines(String path) {
        List<String> lines = new ArrayList<String>();
        for (String line : Gdx.files.internal(path).readString("UTF-8").split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines.toArray(new String[0]);
    }

    @Override
    public String[] getLevelSpecs() {
        // Every call reads the file again.
        return readLines("data/levels.txt");
    }

    @Override
    public String[] getConfigEntries() {
        // Line-connect reads its own guide file; gem swap reads the swap file.
        return readLines(type == AbstractMainGame.Type.gmMatch3LineConnect
                ? "data/guides-line.txt" : "data/guides-swap.txt");
    }

    @Override
    public void submitScore(String leaderboardId, long score) {
        // From here on each method writes its name and arguments to standard output after a
        // "services:" prefix, then returns.
        System.out.println("services: submitScore " + leaderboardId + " " + score);
    }

    @Override
    public void unlockAchievement(String achievementId) {
        System.out.println("services: unlockAchievement " + achievementId);
    }

    @Override
    public void incrementAchievement(String achievementId, int steps) {
        System.out.println("services: incrementAchievement " + achievementId + " " + steps);
    }

    @Override
    public void showLeaderboards() {
        System.out.println("services: showLeaderboards");
    }

    @Override
    public void showLeaderboard(String leaderboardId) {
        System.out.println("services: showLeaderboard " + leaderboardId);
    }

    @Override
    public void showAchievements() {
        System.out.println("services: showAchievements");
    }

    @Override
    public void rateApp() {
        System.out.println("services: rateApp");
    }

    @Override
    public void onBackToMenu() {
        System.out.println("services: onBackToMenu");
    }

    @Override
    public void logEvent(String event) {
        System.out.println("services: logEvent " + event);
    }
}
