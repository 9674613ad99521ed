/*
 * Coroutine body that restarts the poller's polling if it is idle; the scope argument is ignored.
 */
package co.gartelor.internal

import kotlinx.coroutines.CoroutineScope

class HandleForegroundLambda(
    private val poller: LinkPoller,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        restartPollingIfIdle(poller)
    }
}
