/*
 * Tracks orientation from configuration changes and, when it changes, restarts the last foreground
 * activity on the main thread. The restart happens only if that activity is not finishing or
 * destroyed and lists the new orientation as supported. The live instance is looked up by class
 * name in activityByClass, falling back to the stored foreground reference.
 */
package co.gartelor.internal

import android.content.ComponentCallbacks
import android.content.res.Configuration
import co.gartelor.link.api.debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LifecycleState(private val monitor: LifecycleMonitor) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Every value other than landscape, including undefined, is treated as "portrait".
        val newOrientation = if (newConfig.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            "landscape"
        } else {
            "portrait"
        }
        // Repeated callbacks with an unchanged orientation return here, so they never trigger a
        // restart.
        if (newOrientation == monitor.orientation) {
            return
        }
        monitor.orientation = newOrientation
        monitor.logger.debug("GartelorLink.Lifecycle", "Orientation changed to $newOrientation")
        monitor.scope.launch {
            val foreground = monitor.lastForegroundActivity ?: return@launch
            val activity = monitor.activityByClass[foreground.javaClass.name]?.get() ?: foreground
            if (!activity.isFinishing &&
                !activity.isDestroyed &&
                newOrientation in activity.supportedOrientations
            ) {
                withContext(Dispatchers.Main) {
                    restartActivityCompat(activity)
                }
            }
        }
    }

    override fun onLowMemory() {}
}
