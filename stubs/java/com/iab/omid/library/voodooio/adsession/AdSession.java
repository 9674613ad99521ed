// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): it keeps the
// state of the measurement calls and measures nothing.
package com.iab.omid.library.voodooio.adsession;

import android.view.View;
import com.iab.omid.library.voodooio.Omid;

public final class AdSession {
    final AdSessionConfiguration configuration;
    View adView;
    boolean started;
    boolean finished;

    private AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        return new AdSession(configuration);
    }

    public void registerAdView(View view) {
        if (finished) throw new IllegalStateException("AdSession is finished");
        adView = view;
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
        adView = null;
    }
}
