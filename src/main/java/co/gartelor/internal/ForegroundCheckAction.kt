/*
 * Registers the owning LifecycleState for lifecycle and component callbacks and marks it
 * registered. It then checks whether this app's process is already foreground or visible and
 * notifies the owner, because the platform does not replay activity events that occurred before
 * registration.
 */
package co.gartelor.internal

import android.app.ActivityManager
import android.app.Application
import android.content.Context

internal class ForegroundCheckAction(private val owner: LifecycleState) {
    suspend operator fun invoke() {
        val context: Context = owner.context
        val applicationContext = context.applicationContext

        // Activity callbacks need an Application, but component callbacks below are registered on
        // any application context.
        if (applicationContext is Application) {
            applicationContext.registerActivityLifecycleCallbacks(owner)
        }
        owner.context.applicationContext.registerComponentCallbacks(owner.componentCallbacks)
        owner.registered = true

        val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        activityManager?.runningAppProcesses?.let { runningProcesses ->
            val runningProcess = runningProcesses.firstOrNull {
                // The process is matched by the package name, so only the main process can match;
                // a process with a suffixed name does not.
                it.processName == applicationContext.packageName
            }
            val importance = runningProcess?.importance
            // A null process, a null list or any other importance leaves the owner without a
            // foreground notification.
            if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
            ) {
                owner.notifyForeground()
            }
        }
    }
}
