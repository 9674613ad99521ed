/*
 * Coroutine body that runs a foreground refresh for one event only after two optional earlier jobs
 * finish, logging any failure instead of rethrowing it.
 */
package co.gartelor.internal

import co.gartelor.link.api.error
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class OnForegroundLambda(
    private val first: Job?,
    private val second: Job?,
    private val service: LifecycleState,
    private val event: String,
): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The jobs are joined in order, and a null job is skipped.
        first?.join(); second?.join()
        try {
            service.foregroundRefresh(event)
        } catch (e: Throwable) {
            service.logger.error("GartelorLink.Lifecycle", "Error in onForeground callback: $e")
        }
    }
}
