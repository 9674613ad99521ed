/*
 * Pairs a callback that takes an Activity with that activity's class and a weak reference to the
 * activity, so holding the handle does not keep the activity alive.
 */
package co.gartelor.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActivityHandle {
    public final Function1<Activity, Unit> callback;
    public final Class<?> activityClass;
    public final WeakReference<Activity> activityRef;

    public ActivityHandle(Activity activity, Function1<Activity, Unit> callback) {
        this.callback = callback;
        this.activityClass = activity.getClass();
        this.activityRef = new WeakReference<>(activity);
    }
}
