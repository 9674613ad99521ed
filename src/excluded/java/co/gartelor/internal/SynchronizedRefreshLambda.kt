/*
 * Runs the owner's pending-poll drain under its spare mutex, skipping it once the owner is closed.
 */
package co.gartelor.internal

import kotlinx.coroutines.sync.withLock

internal class SynchronizedRefreshLambda(private val owner: LinkPoller) {
    suspend operator fun invoke() {
        owner.spareMutex.withLock {
            if (!owner.closed) owner.drainPendingPolls()
        }
    }
}
