// Stand-in for Play Games Services v2 (a sign-in service, not served): one local player, whose
// achievements, scores and game events are kept in memory; it answers through play-services Tasks.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.signedIn) return Tasks.forException(new ApiException(new Status(4)));
        return Tasks.forResult(PlayGames.localPlayer);
    }
}
