/*
 * Returns true only while the activity is neither finishing nor already destroyed.
 */
package co.gartelor.internal;

import android.app.Activity;

public abstract class ActivityStateKt {
    public static final boolean isAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }
}
