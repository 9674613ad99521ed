/*
 * Coroutine body that hands one analytics event's name and parameters to the owner's event tracker
 * queue, ignoring the scope.
 */
package co.gartelor.internal

import kotlinx.coroutines.CoroutineScope

internal class ProcessRequestLambda(
    private val owner: LinkManager,
    private val request: AnalyticsEvent,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.eventTracker.enqueueEvent(request.eventName, request.parameters)
    }
}
