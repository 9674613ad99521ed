/*
 * Buffers event JSON strings up to maxSize, evicting the oldest when full. Drain returns them in
 * arrival order and empties the buffer under the same lock.
 */
package io.adn.sdk.internal.domain.repository

internal class PendingPublisherSignalsQueue(
    private val maxSize: Int = 10,
) {
    private val pending = ArrayDeque<String>()

    @Synchronized
    fun enqueue(eventJson: String) {
        // With maxSize 10 and ten queued, the eleventh enqueue evicts the first.
        if (pending.size >= maxSize) {
            pending.removeFirst()
        }
        pending.addLast(eventJson)
    }

    @Synchronized
    fun drain(): List<String> {
        val snapshot = pending.toList()
        pending.clear()
        return snapshot
    }
}
