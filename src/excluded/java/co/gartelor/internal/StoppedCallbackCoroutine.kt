/*
 * Waits for any earlier job to finish, then runs the stop callback with the target activity as its
 * reason.
 */
package co.gartelor.internal

import co.gartelor.link.api.error
import kotlinx.coroutines.Job

internal class StoppedCallbackCoroutine(
    private val existingJob: Job?,
    private val manager: LifecycleState,
    private val targetActivity: String,
) {
    suspend fun run() {
        existingJob?.join()
        // A failure in the stop callback is logged under the lifecycle tag and not rethrown, so
        // the caller's flow continues.
        try {
            return SdkStopCoroutine(owner = manager.stopCoroutine.owner, reason = targetActivity).run()
        } catch (e: Throwable) {
            error(manager.logger, "GartelorLink.Lifecycle", "Error in onStopped callback: $e")
            return
        }
    }
}
