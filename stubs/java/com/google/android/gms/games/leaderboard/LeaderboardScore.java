// Stand-in for Play Games Services v2 (a sign-in service, not served): one local player, whose
// achievements, scores and game events are kept in memory; it answers through play-services Tasks.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long rank;
    public LeaderboardScore(long rank) {
        this.rank = rank;
    }

    public long getRank() {
        return rank;
    }
}
