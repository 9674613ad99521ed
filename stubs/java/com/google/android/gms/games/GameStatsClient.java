// Stand-in for Play Games Services v2 (a sign-in service, not served): one local player, whose
// achievements, scores and game events are kept in memory; it answers through play-services Tasks.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;

public final class GameStatsClient {
    private static final List<PlayerGameEvent> pending = new ArrayList<>();

    public void recordEvent(PlayerGameEvent event) {
        pending.add(event);
        System.out.println("PlayGames recordEvent " + event);
    }

    public void recordEvents(List<PlayerGameEvent> events) {
        for (PlayerGameEvent event : events) recordEvent(event);
    }

    public void requestEventsUpload() {
        System.out.println("PlayGames requestEventsUpload " + pending.size() + " events");
        pending.clear();
    }
}
