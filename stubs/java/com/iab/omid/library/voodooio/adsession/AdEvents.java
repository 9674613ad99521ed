// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): it keeps the
// state of the measurement calls and measures nothing.
package com.iab.omid.library.voodooio.adsession;

public final class AdEvents {
    private final AdSession session;
    private boolean impressionOccurred;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        return new AdEvents(session);
    }

    public void loaded() {
        if (!session.started) throw new IllegalStateException("AdSession is not started");
    }

    public void impressionOccurred() {
        if (!session.started || session.finished) throw new IllegalStateException("AdSession is not active");
        if (impressionOccurred) throw new IllegalStateException("Impression already occurred");
        impressionOccurred = true;
    }
}
