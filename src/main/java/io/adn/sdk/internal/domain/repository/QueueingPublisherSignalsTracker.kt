/*
 * Handles submitted signals only by adding them to the pending queue, and initialization does
 * nothing.
 */
package io.adn.sdk.internal.domain.repository

internal class QueueingPublisherSignalsTracker(
    private val queue: PendingPublisherSignalsQueue,
) : PublisherSignalsTracker {
    override fun initialize() = Unit

    override fun submit(eventJson: String) {
        queue.enqueue(eventJson)
    }
}
