/*
 * Converts diagnostic events into request bodies and sends them to the remote source in one batch
 * call.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.DiagnosticEventBodyBuilder
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent

/**
 * Sends diagnostic events to the remote data source.
 */
internal class DiagnosticEventsDispatcher(
    private val remoteDataSource: RemoteDataSource,
    private val eventBodyBuilder: DiagnosticEventBodyBuilder,
) {
    suspend operator fun invoke(events: List<DiagnosticEvent>) {
        // Bodies keep the events' order. An empty list still makes the send call, and errors from
        // the remote call reach the caller.
        val bodies = events.map(eventBodyBuilder::build)
        remoteDataSource.sendDiagnosticEvents(bodies)
    }
}
