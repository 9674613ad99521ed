/*
 * Queues tracking events in an EventStore and posts them in chunks through HttpClient.
 * enqueueEvent calls flush once the queue holds 30 or more events. startPeriodicSending also
 * flushes every 30 seconds until stopPeriodicSending cancels it. flushMutex keeps flushes from
 * overlapping, and periodicMutex guards the single periodic job.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import co.gartelor.link.api.info
import co.gartelor.link.api.verbose
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject

internal class RequestSender(
	private val scope: CoroutineScope,
	private val store: EventStore,
	private val json: HttpClient,
	private val settings: AccessTokenProvider,
	internal val logger: GartelorLogger,
) {
	private val flushMutex = Mutex()
	private val periodicMutex = Mutex()
	private var periodicJob: Job? = null

	suspend fun flush(trigger: String) {
		// tryLock makes a second caller return at once instead of waiting, so a threshold flush
		// during a timer flush is dropped and its events wait for a later flush.
		if (!flushMutex.tryLock()) {
			logger.verbose(TAG, "Flush skipped \u2013 already in progress")
			return
		}
		try {
			val events = store.loadLocked().events
			if (events.isEmpty()) {
				logger.verbose(TAG, "Flush skipped \u2013 queue is empty")
				return
			}

			logger.debug(TAG, "Sending ${events.size} event(s) in chunks of $BATCH_SIZE (trigger: $trigger)")

			// With 250 queued events this sends chunks of 100, 100 and 50, and removes each chunk
			// from the store by id only after its request succeeds.
			for (chunk in events.chunked(BATCH_SIZE)) {
				val body = HttpClient.json.encodeToString(
					TrackingEventsRequest.serializer(),
					TrackingEventsRequest(events = chunk)
				)
				val result = SafeResultCatcher {
					json.request(settings.urlComponents(), "/user_event_tracking/user_events", HttpMethod.POST, body, onParsed = {}) {}
				}()
				result.onSuccess {
					logger.debug(TAG, "Successfully sent ${chunk.size} event(s)")
					val ids = chunk.map { it.id }.toSet()
					store.update(FilterOutIdsLambda(ids))
				}
				val error = result.exceptionOrNull()
				if (error != null) {
					logger.error(TAG, "Failed to send chunk of ${chunk.size} event(s): $error")
					// Stops at the first failed chunk, so it and all later chunks stay queued,
					// while earlier chunks are already removed.
					return
				}
			}
		} finally {
			flushMutex.unlock()
		}
	}

	suspend fun enqueueEvent(eventName: String, payload: JsonObject) {
		val size = try {
			store.update(TrackingEventBufferLambda(this, eventName, payload)).events.size
		} catch (cancellation: CancellationException) {
			throw cancellation
		} catch (error: Exception) {
			logger.error(TAG, "Failed to enqueue event $eventName: $error")
			return
		}
		logger.verbose(TAG, "Event added: $eventName, payload=$payload")
		if (size >= SEND_THRESHOLD) {
			logger.debug(TAG, "Batch size threshold reached ($size >= $SEND_THRESHOLD), triggering send")
			flush(trigger = "batch_size")
		}
	}

	suspend fun startPeriodicSending() {
		periodicMutex.withLock {
			if (periodicJob?.isActive == true) {
				return
			}
			logger.info(TAG, "Periodic event sending started")
			periodicJob = scope.launch {
				while (true) {
					// The delay comes first, so the first timed flush runs 30 seconds after
					// starting.
					delay(FLUSH_INTERVAL_MS)
					flush(trigger = "timer")
				}
			}
		}
	}

	suspend fun stopPeriodicSending() {
		periodicMutex.withLock {
			logger.info(TAG, "Periodic event sending stopped")
			periodicJob?.cancel()
			periodicJob = null
		}
	}

	private companion object {
		const val TAG = "GartelorLink.Tracking"
		const val BATCH_SIZE = 100
		const val SEND_THRESHOLD = 30
		const val FLUSH_INTERVAL_MS = 30_000L
	}
}
