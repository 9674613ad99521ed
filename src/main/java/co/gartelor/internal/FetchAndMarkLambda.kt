/*
 * Enqueues the event's name and parameters with the owner's tracker, then sets the shared flag; if
 * enqueueing throws, the flag stays unset.
 */
package co.gartelor.internal

import kotlin.jvm.internal.Ref

internal class FetchAndMarkLambda(
    private val owner: LinkManager,
    private val request: AnalyticsEvent,
    private val completed: Ref.BooleanRef,
) {
    suspend operator fun invoke() {
        owner.eventTracker.enqueueEvent(request.eventName, request.parameters)
        completed.element = true
    }
}
