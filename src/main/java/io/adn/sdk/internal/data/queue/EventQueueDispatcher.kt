package io.adn.sdk.internal.data.queue

import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Generic, reusable event queue dispatcher.
 *
 * Accumulates [T] events in an in-memory list and dispatches them in batches
 * of at most [maxBatchSize] through [send].
 *
 * A new batch is dispatched immediately when [submit] is called.
 *
 * If [send] fails, the events from that batch are restored at the head of the
 * queue, ready for the next dispatch attempt.
 *
 * @param maxBatchSize Maximum number of events sent in a single [send] call.
 * @param scope        The coroutine scope driving the background dispatch loop.
 * @param send         Suspending function responsible for transmitting a batch.
 */
internal class EventQueueDispatcher<T>(
    private val maxBatchSize: Int,
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    private val send: suspend (List<T>) -> Unit,
) {
    private val eventsQueue: MutableList<T> = Collections.synchronizedList(mutableListOf<T>())
    private val requestChannel = Channel<Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            // A single consumer handles requests one at a time, so flushes never overlap; one
            // flush per submit drains only one batch.
            for (request in requestChannel) {
                flush()
            }
        }
    }

    private fun drain(): List<T> =
        synchronized(eventsQueue) {
            // Takes at most maxBatchSize events from the head, e.g. 7 queued with a limit of 5
            // sends 5 and leaves 2.
            val size = minOf(eventsQueue.size, maxBatchSize)
            List(size) { eventsQueue.removeAt(0) }
        }

    private suspend fun flush() {
        runCatching {
            val batch = drain()
            if (batch.isEmpty()) return@runCatching
            runCatching { send(batch) }.onFailure {
                // Failed batches go back to the head in their original order, ahead of events
                // submitted meanwhile; nothing retries until the next submit signals the loop.
                synchronized(eventsQueue) { eventsQueue.addAll(0, batch) }
            }
        }
    }

    fun clear() {
        synchronized(eventsQueue) { eventsQueue.clear() }
    }

    /**
     * Enqueues [event] in-memory and signals the background loop to flush immediately.
     */
    fun submit(event: T) {
        runCatching {
            synchronized(eventsQueue) { eventsQueue.add(event) }
            // The channel is unlimited, so trySend does not suspend.
            requestChannel.trySend(Unit)
        }
    }
}
