package co.gartelor.internal

import android.app.Application
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun LifecycleState.shutdownTask() {
    // Nothing to undo if never wired; a second call returns at once.
    if (!wired) {
        return
    }

    // Teardown order: callbacks → inner jobs → lifecycle observer. Each wait is capped
    // at 3s so a hanging job can't block teardown indefinitely.
    (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
    context.applicationContext.unregisterComponentCallbacks(componentCallback)
    // startJob is cancelled without waiting, unlike stopJob.
    startJob?.cancel()
    startJob = null
    withTimeoutOrNull(3_000) { stopJob?.cancelAndJoin() }
    stopJob = null
    withTimeoutOrNull(3_000) { lifecycle.removeObserver(lifecycleObserver) }

    // Reset last, so a later wiring starts from scratch.
    destroyedActivities = null
    activities = emptySet()
    inForeground = false
    started = false
    wired = false
}
