package co.gartelor.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Timer loop that flushes pending events every 30 seconds while [run]'s scope is active.
 */
internal class TimerPollingCoroutine(private val owner: RequestSender) {
    suspend fun run(scope: CoroutineScope) {
        // Flushes before the first delay, so one flush runs immediately on start.
        while (scope.isActive) {
            owner.flush("timer")
            // Cancellation during the delay ends the loop; a flush already running is not
            // interrupted by the isActive check.
            delay(30_000L)
        }
    }
}
