package co.gartelor.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.warning
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tracks the most recently started or resumed activity of the host app, so an in-app screen can
 * still be opened when the supplied Context holds no usable Activity, and hands a newly resumed
 * activity to the pending handles waiting for its class.
 */
internal class ActivityTracker(
    private val logger: GartelorLogger
) : Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write list, so iterating in onActivityResumed stays valid while handles are removed.
     */
    internal val pendingGetActivity: CopyOnWriteArrayList<ActivityHandle> = CopyOnWriteArrayList()

    @Volatile
    internal var currentActivityRef: WeakReference<Activity>? = null

    @Volatile
    internal var resumed: Boolean = false

    @Volatile
    private var application: Application? = null

    override fun onActivityResumed(requestedActivity: Activity) {
        // A weak reference keeps the tracker from holding a finished activity in memory.
        currentActivityRef = WeakReference(requestedActivity)
        resumed = true

        // A handle fires only for a different live instance of its own activity class.
        pendingGetActivity.forEach { handle ->
            val viableCallback =
                requestedActivity::class.java == handle.activityClass &&
                        requestedActivity !== handle.activityRef.get() &&
                        ActivityStateKt.isAlive(requestedActivity)
            // The callback runs only if remove succeeds, so a handle fires at most once even when
            // resumes overlap.
            if (viableCallback && pendingGetActivity.remove(handle)) {
                handle.callback(requestedActivity)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit

    /**
     * Only the tracked activity clears the state; destroying some other activity leaves it
     * unchanged.
     */
    override fun onActivityDestroyed(destroyedActivity: Activity) {
        if (currentActivityRef?.get() === destroyedActivity) {
            currentActivityRef = null
            resumed = false
        }
    }

    /**
     * Treats a started activity as the current one, including at cold start before any resume.
     */
    override fun onActivityStarted(entering: Activity) {
        currentActivityRef = WeakReference(entering)
        resumed = true
    }

    /**
     * Stopping marks the tracked activity as not resumed but keeps its reference until it is
     * destroyed.
     */
    override fun onActivityStopped(exiting: Activity) {
        if (currentActivityRef?.get() === exiting) {
            resumed = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    /** Unregisters this tracker and clears the tracked activity and the pending handles. */
    @Synchronized
    fun reset() {
        // Does nothing when register never found an Application.
        application?.unregisterActivityLifecycleCallbacks(this)
        application = null
        currentActivityRef = null
        resumed = false
        pendingGetActivity.clear()
    }

    /** Drops the handles still waiting for a replacement activity. */
    fun cancelForegroundTransition() = pendingGetActivity.clear()

    @Synchronized
    fun register(context: Context) {
        // Registering twice would deliver every lifecycle callback twice.
        if (application != null) return
        // Without an Application no callbacks can be registered, so findActivity can use only the
        // supplied Context.
        val application = context.applicationContext as? Application
        if (application == null) {
            logger.debug(
                "GartelorLink.Lifecycle",
                "No Application available - in-app screens rely on the caller's Context"
            )
            return
        }
        application.registerActivityLifecycleCallbacks(this)
        this.application = application
    }

    /**
     * Uses the Context's own live activity first; the tracked activity is used only while it is
     * marked resumed and still alive, otherwise the result is null.
     */
    fun findActivity(context: Context): Activity? {
        val contextActivity =
            context.findActivity()?.takeIf { activity -> ActivityStateKt.isAlive(activity) }
        if (contextActivity != null) return contextActivity

        // Reads the volatile flag once, so the check and the branch use the same value.
        val isTrackedActivityResumed = resumed
        if (isTrackedActivityResumed) {
            val trackedActivity =
                currentActivityRef?.get()?.takeIf { activity -> ActivityStateKt.isAlive(activity) }
            if (trackedActivity != null) {
                logger.warning(
                    "GartelorLink.WebView",
                    "No usable Activity in the supplied Context - falling back to ${trackedActivity::class.java.name}. " +
                        "Pass the host Activity (Unity: UnityPlayer.currentActivity) to control where screens open."
                )
                return trackedActivity
            }
        }
        return null
    }
}

/** The Activity this Context is, or wraps; null for an application context. */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
