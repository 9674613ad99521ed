/*
 * Accepts raw JSON publisher-signal payloads and holds them in a pending queue until initialize
 * runs. After that, each payload is parsed on the scope, turned into an event and handed to a
 * batching dispatcher, which builds request bodies and sends them as stream events. The
 * pendingQueue monitor guards both the check-and-enqueue in submit and the flag flip plus drain in
 * initialize, so a payload submitted during initialization is either drained or processed. Parse
 * failures go to the diagnostic reporter. When data may not be used, a payload is dropped and the
 * dispatcher's batch is cleared.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.PublisherSignalsEventBodyBuilder
import io.adn.sdk.internal.data.queue.EventQueueDispatcher
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdJsonParseException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.analytics.PublisherSignalsEvent
import io.adn.sdk.internal.domain.model.analytics.PublisherSignalsEventFactory
import io.adn.sdk.internal.domain.parser.PublisherSignalsPayloadParser
import io.adn.sdk.internal.domain.repository.PendingPublisherSignalsQueue
import io.adn.sdk.internal.domain.repository.PublisherSignalsTracker

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class PublisherSignalsTrackerImpl(
    remoteDataSource: RemoteDataSource,
    eventBodyBuilder: PublisherSignalsEventBodyBuilder,
    private val privacyDataSource: PrivacyDataSource,
    private val payloadParser: PublisherSignalsPayloadParser,
    private val eventFactory: PublisherSignalsEventFactory,
    private val diagnosticReporter: DiagnosticReporter,
    private val pendingQueue: PendingPublisherSignalsQueue,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
) : PublisherSignalsTracker {
    /**
     * Flips once, from false to true, in initialize, and is only checked or set while holding the
     * pendingQueue monitor.
     */
    private val isInitialized = AtomicBoolean(false)

    // Batches queued events, builds their request bodies and sends them as stream events.
    private val dispatcher =
        EventQueueDispatcher<PublisherSignalsEvent>(
            6,
            scope = scope,
        ) { events ->
            val bodies = events.map { eventBodyBuilder.build(it) }
            // A batch that maps to no bodies, such as an empty one, makes no remote call.
            if (bodies.isNotEmpty()) {
                remoteDataSource.sendStreamEvents(bodies)
            }
        }

    /** Parse the payload off the calling thread, then hand the event to the queue. */
    private fun processPayload(eventJson: String) {
        // Runs on the scope, whose default SupervisorJob keeps one failed child job from
        // cancelling the others.
        scope.launch {
            payloadParser
                .parse(eventJson)
                .onSuccess { payload ->
                    dispatcher.submit(eventFactory.fromPayload(payload))
                }.onFailure { throwable -> reportParseError(eventJson, throwable) }
        }
    }

    /**
     * Wraps the parser's error message and the untouched JSON in an AdJsonParseException tagged
     * PublisherSignalsParseError, and reports it under the stream diagnostic builder.
     */
    private fun reportParseError(
        eventJson: String,
        throwable: Throwable,
    ) {
        diagnosticReporter.reportFailure(
            diagnosticEventBuilder = DiagnosticEventBuilder.PublisherSignalsStream(),
            exception =
                AdJsonParseException(
                    details = throwable.message,
                    payload = eventJson,
                    error = AdError.PublisherSignalsParseError,
                ),
        )
    }

    override fun initialize() {
        val pending =
            synchronized(pendingQueue) {
                // A second call returns here without draining, so pending payloads are replayed
                // only once.
                if (!isInitialized.compareAndSet(false, true)) return
                pendingQueue.drain()
            }
        // Replays outside the lock; isInitialized is now true, so each drained payload goes on to
        // the privacy check instead of being queued again.
        pending.forEach(::submit)
    }

    override fun submit(eventJson: String) {
        if (!tryProcessEvent(eventJson)) return
        processPayload(eventJson)
    }

    /**
     * Gate for incoming payloads: before the tracker is initialized the payload
     * is held in [PendingPublisherSignalsQueue]; once initialized, processing is
     * blocked when data may not be used. Returns whether the payload should be
     * processed.
     */
    private fun tryProcessEvent(eventJson: String): Boolean {
        synchronized(pendingQueue) {
            if (!isInitialized.get()) {
                pendingQueue.enqueue(eventJson)
                return false
            }
        }
        // Privacy is checked only after initialization, so payloads queued earlier are judged when
        // they are replayed, not when they arrive.
        if (!privacyDataSource.canUseData()) {
            // Data use is not allowed; drop the queued events.
            dispatcher.clear()
            return false
        }
        return true
    }
}
