// Stand-in for Play Games Services v2 (a sign-in service, not served): one local player, whose
// achievements, scores and game events are kept in memory; it answers through play-services Tasks.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
        PlayGames.initialized = true;
    }
}
