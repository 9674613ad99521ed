/*
 * Waits 700 ms, then gets an orientation on the main thread. If one comes back, it runs the
 * owner's background trigger with it and clears owner.backgroundJob.
 */
package co.gartelor.internal

import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class DelayedBackgroundCheck(
    private val owner: LifecycleState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(timeMillis = 700)
        // The scope's Job, which may be null, is passed to OrientationCoroutine along with the
        // owner.
        val job = scope.coroutineContext[Job]
        val orientation = withContext(
            Dispatchers.Main,
            OrientationCoroutine(
                owner,
                job
            )
        )
        if (orientation == null) {
            return
        }

        debug(owner.logger, "GartelorLink.Lifecycle", "App moved to background (orientation=$orientation)")

        try {
            owner.backgroundTrigger(orientation)
        } catch (exception: Throwable) {
            error(owner.logger, "GartelorLink.Lifecycle", "Error in onBackground callback: $exception")
        }
        owner.backgroundJob = null
    }
}
