/*
 * Maps game events to calls on the platform's achievement and leaderboard services, using static
 * tables of service ids. The Achievement enum's ordinals pick the columns of each two-column table
 * and the other enums' ordinals pick rows. No method changes any table, so each call depends only
 * on its arguments and these constants.
 */
package go.play.matchx.common.config;

import go.play.platform.PlatformServices;

public final class GameService {
    /**
     * Ordinals are column indexes in the two-column tables: ID is column 0 and TARGET is column 1.
     */
    public static enum Achievement {
        ID, TARGET
    }

    /**
     * Each ordinal selects the row of boostTable with the same index: SWAP is row 0, STAR row 1
     * and MAGIC row 2.
     */
    public static enum AchievementBoost {
        SWAP, STAR, MAGIC
    }

    /**
     * Ordinals index ids; only HighStar (0) has an entry, so getId with FastStar's ordinal 1
     * returns "default".
     */
    public static enum Leaderboard {
        HighStar, FastStar
    }

    private static String ids[] = {
            // high star
            "CgkI-OT56KUGEAIQAA"
    };

    /**
     * Each row pairs an achievement id with a target count, kept as text and compared as text in
     * unlockForTarget.
     */
    private static String achievementTable[][] = {
            {"CgkI-OT56KUGEAIQAg", "5"},
            {"CgkI-OT56KUGEAIQAw", "20"},
            {"CgkI-OT56KUGEAIQBA", "40"},
            {"CgkI-OT56KUGEAIQBQ", "60"},
            {"CgkI-OT56KUGEAIQBg", "90"}
    };

    /**
     * Falls back to "default" when id is past the end, for example getId(1) with the single entry;
     * a negative id passes the check and throws ArrayIndexOutOfBoundsException.
     */
    public static String getId(int id) {
        if (ids.length > id)
            return ids[id];
        else
            return "default";
    }

    /**
     * Row order follows the AchievementBoost ordinals, which applyBoost relies on.
     */
    private static String boostTable[][] = {
            {"CgkI-OT56KUGEAIQBw", "12"},
            {"CgkI-OT56KUGEAIQCA", "12"},
            {"CgkI-OT56KUGEAIQCQ", "12"}
    };

    /**
     * Passes the "default" sentinel, so the result is whatever showLeaderboard resolves it to.
     */
    public static void unlockDefault(PlatformServices game) {
        showLeaderboard(game, "default");
    }

    public static void unlockForTarget(PlatformServices game, int target) {
        for (int i = 0; i < achievementTable.length; i++) {
            // The target is turned into its decimal text before comparing, so 20 matches only the
            // row holding "20". A value in no row unlocks nothing, and every matching row is
            // unlocked.
            if (String.valueOf(target).equals(achievementTable[i][Achievement.TARGET.ordinal()])) {
                game.unlockAchievement(achievementTable[i][Achievement.ID.ordinal()]);
            }
        }
    }

    public static void applyBoost(PlatformServices game, AchievementBoost boost) {
        // Guards against an ordinal with no row, so adding an enum constant without a row does
        // nothing instead of throwing.
        if (boostTable.length > boost.ordinal()) {
            game.incrementAchievement(boostTable[boost.ordinal()][Achievement.ID.ordinal()], 1);
        }
    }

    public static void showLeaderboard(PlatformServices game, String id) {
        // Resolves "default": with exactly one id it substitutes that id and loops once more, and
        // with any other count it opens the full leaderboard list and returns early.
        while ("default".equals(id)) {
            if (ids.length != 1) {
                game.showLeaderboards();
                return;
            } else
                id = ids[Leaderboard.HighStar.ordinal()];
        }

        game.showLeaderboard(id);
    }

    public static void openAchievements(PlatformServices game) {
        game.showAchievements();
    }

    private static String[][] timeTable = {
            {"CgkI-OT56KUGEAIQCg", "60"},
            {"CgkI-OT56KUGEAIQCw", "120"},
    };

    /**
     * Adds the same star count to every achievement in timeTable; for example, stars = 3
     * increments both entries by 3. The second column is not read here.
     */
    public static void reportProgress(PlatformServices platform, int stars) {
        for (int i = 0; i < timeTable.length; i++) {
            platform.incrementAchievement(timeTable[i][Achievement.ID.ordinal()], stars);
        }
    }
}
