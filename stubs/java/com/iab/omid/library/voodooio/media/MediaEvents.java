// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): it keeps the
// state of the measurement calls and measures nothing.
package com.iab.omid.library.voodooio.media;

import com.iab.omid.library.voodooio.adsession.AdSession;

public final class MediaEvents {
    private MediaEvents() {}

    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        return new MediaEvents();
    }

    public void start(float duration, float mediaPlayerVolume) {}

    public void firstQuartile() {}

    public void midpoint() {}

    public void thirdQuartile() {}

    public void complete() {}

    public void pause() {}

    public void resume() {}

    public void volumeChange(float mediaPlayerVolume) {}

    public void adUserInteraction(InteractionType interactionType) {}
}
