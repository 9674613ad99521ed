/*
 * Tracks started activities to turn activity start, stop and destroy callbacks into foreground,
 * background and final-exit reports. Each report is launched on the given scope with the
 * orientation at that moment. A start reports foreground once until the app goes to the background
 * or exits. A stop that empties the activity set reports background only if no activity starts
 * within the delay. Each foreground report waits for the last background and exit reports, and
 * each exit report waits for the previous one, so reports arrive in order.
 */
package co.gartelor.internal

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Turns activity start, stop and destroy callbacks into onForeground, onBackground and
 * onLifecycleFailed (the last activity finished) calls, each given the orientation at that moment.
 */
internal class LifecycleState(
    val context: Context,
    private val scope: CoroutineScope,
    private val onForeground: suspend (String) -> Unit,
    private val onBackground: suspend (String) -> Unit,
    private val onLifecycleFailed: suspend (String) -> Unit,
    private val logger: GartelorLogger,
) : Application.ActivityLifecycleCallbacks {
    /** Set once the callbacks are registered on the application (ForegroundCheckAction). */
    @Volatile var registered = false
    @Volatile private var backgrounded = false
    /**
     * True from a foreground report until the delayed background check or a final exit clears it;
     * notifyForeground reports only while it is false.
     */
    @Volatile private var inForeground = false
    /**
     * Set once a final exit is reported, so later destroy callbacks skip it until the next start
     * clears it.
     */
    @Volatile private var destroyed = false
    /**
     * Each change replaces the immutable set, so the delayed check in another coroutine always
     * reads a whole set.
     */
    @Volatile private var activities = setOf<Activity>()

    @Volatile private var foregroundJob: Job? = null

    /**
     * Pending delayed background check; a start cancels it so a brief stop and start is not
     * reported.
     */
    @Volatile private var backgroundJob: Job? = null

    /**
     * The next foreground report joins this job so it runs after the background report.
     */
    @Volatile private var backgroundEventJob: Job? = null

    /**
     * Later exit and foreground reports join this job first.
     */
    @Volatile private var destroyEventJob: Job? = null

    /**
     * Reports read orientationName() afresh; this value only lets the receiver skip repeated
     * orientations.
     */
    @Volatile private var lastOrientation: String = orientationName()


    /**
     * Any orientation other than landscape, including undefined, is reported as portrait.
     */
    private fun orientationName(): String {
        return when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "portrait"
        }
    }

    val orientationReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                ctx: Context,
                intent: Intent,
            ) {
                val orientation = intent.getStringExtra("orientation")
                // A missing extra or an unchanged orientation is ignored, so each change is logged
                // once.
                if (orientation != null && orientation != lastOrientation) {
                    lastOrientation = orientation
                    logger.debug("GartelorLink.Lifecycle", "App orientation changed to $orientation")
                }
            }
        }

    /** Follows orientation changes the same way, from the application's configuration. */
    val componentCallbacks =
        object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                // Wraps the current orientation in an intent so both paths share the receiver's
                // duplicate check.
                orientationReceiver.onReceive(context, Intent().putExtra("orientation", orientationName()))
            }

            override fun onLowMemory() {}
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities -= activity
        val isEmpty = activities.isEmpty()
        val isFinishing = activity.isFinishing
        val isChangingConfigs = activity.isChangingConfigurations
        // Counts as a final exit only when the last activity is finishing for good, not being
        // rebuilt for a configuration change, and no exit was reported since the last start.
        if (isEmpty && !destroyed && isFinishing && !isChangingConfigs) {
            destroyed = true

            // Any pending background timer is dropped so this exit is reported once, as stopped; the
            // next start reports foreground again.
            backgroundJob?.cancel()
            backgroundJob = null
            inForeground = false

            foregroundJob?.cancel()
            foregroundJob = null

            val orientation = orientationName()
            // Joining the previous exit job keeps onLifecycleFailed calls in launch order.
            val previousDestroyEvent = destroyEventJob
            destroyEventJob = scope.launch {
                previousDestroyEvent?.join()
                onLifecycleFailed(orientation)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPostDestroyed(activity: Activity) {}

    override fun onActivityPostPaused(activity: Activity) {}

    override fun onActivityPostResumed(activity: Activity) {}

    override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityPostStarted(activity: Activity) {}

    override fun onActivityPostStopped(activity: Activity) {}

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPreDestroyed(activity: Activity) {}

    override fun onActivityPrePaused(activity: Activity) {}

    override fun onActivityPreResumed(activity: Activity) {}

    override fun onActivityPreSaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityPreStarted(activity: Activity) {}

    override fun onActivityPreStopped(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        activities += activity
        destroyed = false

        // A stop at 0 ms and a start at 500 ms drop the timer here, so no background report is
        // made.
        backgroundJob?.cancel()
        backgroundJob = null

        // Does nothing while inForeground is still true, as it is after a brief stop and start.
        notifyForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        activities -= activity

        // Only the stop that empties the set arms the timer; while another activity is started
        // nothing is scheduled.
        if (activities.isEmpty()) {
            backgroundJob = scope.launch {
                delay(BACKGROUND_DELAY_MS)

                // Checked again after the delay because an activity may have started meanwhile.
                if (activities.isEmpty()) {
                    backgrounded = true
                    inForeground = false

                    val orientation = orientationName()
                    logger.debug("GartelorLink.Lifecycle", "App moved to background (orientation=$orientation)")

                    // For example, a start at 800 ms after the stop makes its foreground report
                    // wait for this call.
                    backgroundEventJob = scope.launch { onBackground(orientation) }
                }
            }
        }
    }

    /**
     * Reports the app as being in the foreground, once until it is destroyed or backgrounded.
     */
    fun notifyForeground() {
        if (inForeground) {
            return
        }

        inForeground = true

        val orientation = orientationName()
        logger.debug("GartelorLink.Lifecycle", "App moved to foreground (orientation=$orientation)")

        // Captured before launching so the foreground report runs after any background or exit
        // report already launched.
        val previousBackgroundEvent = backgroundEventJob
        val previousDestroyEvent = destroyEventJob

        foregroundJob = scope.launch {
            previousBackgroundEvent?.join()
            previousDestroyEvent?.join()
            onForeground(orientation)
        }
    }

    /** Unregisters the callbacks and cancels the pending reports. */
    fun stop() {
        // A second call returns at once.
        if (!registered) return
        (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
        context.applicationContext.unregisterComponentCallbacks(componentCallbacks)
        // After cancelling, the state is reset so the next start reports foreground again.
        listOf(foregroundJob, backgroundJob, backgroundEventJob, destroyEventJob).forEach { it?.cancel() }
        activities = emptySet()
        inForeground = false
        registered = false
    }

    private companion object {
        /** A stop followed by a start within this time is no trip to the background. */
        const val BACKGROUND_DELAY_MS = 700L
    }
}
