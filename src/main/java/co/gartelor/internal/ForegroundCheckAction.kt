package co.gartelor.internal

import android.app.ActivityManager
import android.app.Application
import android.content.Context

/**
 * Registers the lifecycle and component callbacks, then reports foreground if the process is
 * already visible.
 */
internal class ForegroundCheckAction(private val owner: LifecycleState) {
    suspend operator fun invoke() {
        val context: Context = owner.context
        val applicationContext = context.applicationContext

        // The activity callbacks are skipped when the application context is not an Application,
        // but component callbacks are still registered.
        if (applicationContext is Application) {
            applicationContext.registerActivityLifecycleCallbacks(owner)
        }
        owner.context.applicationContext.registerComponentCallbacks(owner.componentCallbacks)
        owner.registered = true

        val context2: Context = owner.context
        val applicationContext2 = context2.applicationContext
        val activityManager = applicationContext2.getSystemService("activity") as? ActivityManager
        // If the process list is missing or holds no entry for this package, no foreground event
        // is sent; a later lifecycle callback has to report it.
        activityManager?.runningAppProcesses?.let { runningProcesses ->
            val runningProcess = runningProcesses.firstOrNull {
                it.processName == applicationContext2.packageName
            }
            val importance = runningProcess?.importance
            // 100 and 200 are ActivityManager importance foreground and visible.
            if (importance == 100 || importance == 200) {
                owner.notifyForeground()
            }
        }
    }
}
