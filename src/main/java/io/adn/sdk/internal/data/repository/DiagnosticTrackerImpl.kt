/*
 * Accepts diagnostic events and hands each one to an EventQueueDispatcher, which sends them
 * through a DiagnosticEventsDispatcher built from the remote source and the body builder.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.DiagnosticEventBodyBuilder
import io.adn.sdk.internal.data.queue.EventQueueDispatcher
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent
import io.adn.sdk.internal.domain.repository.DiagnosticTracker

/** Queues diagnostic events and posts them to the collector in batches. */
internal class DiagnosticTrackerImpl(
    remoteDataSource: RemoteDataSource,
    eventBodyBuilder: DiagnosticEventBodyBuilder,
) : DiagnosticTracker {
    /**
     * One dispatcher is created per tracker and lives as long as the tracker does.
     */
    private val dispatcher = EventQueueDispatcher(10, send = DiagnosticEventsDispatcher(remoteDataSource, eventBodyBuilder)::invoke)

    /**
     * Only queues the event; sending happens in the dispatcher.
     */
    override fun trackEvent(event: DiagnosticEvent) = dispatcher.submit(event)
}
