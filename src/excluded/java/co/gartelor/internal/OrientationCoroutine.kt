/*
 * Handles the stop step of the lifecycle and reports the orientation. If callbacks are still
 * pending, it returns null and leaves the state untouched. Otherwise it clears the current
 * activity, stores the stop job, marks the state as background, and cancels and drops any
 * orientation job.
 */
package co.gartelor.internal

import kotlinx.coroutines.Job

internal class OrientationCoroutine(
    private val manager: LifecycleState,
    private val stopCallback: Job,
) {
    suspend fun run(): String? {
        if (manager.pendingCallbacks.isNotEmpty()) return null
        manager.currentActivity = null
        manager.stopJob = stopCallback
        manager.inForeground = false
        val existing = manager.orientationJob
        existing?.cancel()
        manager.orientationJob = null
        // 2 matches Android's landscape constant, so every other orientation value, including
        // undefined, reports "portrait".
        val orientationObj = if (manager.context.getResources().getConfiguration().orientation == 2) "landscape" else "portrait"
        return orientationObj
    }
}
