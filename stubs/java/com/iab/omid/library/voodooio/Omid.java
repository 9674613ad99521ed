// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): it keeps the
// state of the measurement calls and measures nothing.
package com.iab.omid.library.voodooio;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {}

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Context is null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
