// Stand-in for Play Games Services v2 (a sign-in service, not served): one local player, whose
// achievements, scores and game events are kept in memory; it answers through play-services Tasks.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGames {
    static boolean initialized;
    static boolean signedIn;
    static final Player localPlayer = new Player("Local Player", "local-player-1");
    /** The game's achievements: one standard, one incremental of 7 steps. */
    static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    static final Map<String, Long> scores = new LinkedHashMap<>();

    static {
        achievements.put("first_win", new Achievement("first_win", Achievement.TYPE_STANDARD, 0));
        achievements.put("win_7_games", new Achievement("win_7_games", Achievement.TYPE_INCREMENTAL, 7));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient();
    }
}
