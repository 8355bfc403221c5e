// Stand-in for the platform library's services interface (Play Games, ads, analytics, level data).
package go.play.platform;

public interface PlatformServices {
    String[] getLevelSpecs();

    String[] getConfigEntries();

    void submitScore(String leaderboardId, long score);

    void unlockAchievement(String achievementId);

    void incrementAchievement(String achievementId, int steps);

    void showLeaderboards();

    void showLeaderboard(String leaderboardId);

    void showAchievements();

    void rateApp();

    void onBackToMenu();

    void logEvent(String event);
}
