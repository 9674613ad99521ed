/*
 * Resets the diagnostics token on `dispatcher`, then repeats a sleep-and-reset cycle until the
 * given scope stops being active. Each sleep uses `pollIntervalSeconds`, lengthened when
 * `failureCount` is above zero.
 */
package co.gartelor.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/** Run the poll loop until `scope` is cancelled, backing off after failures. */
internal suspend fun LinkPoller.startPollLoop(scope: CoroutineScope) {
    if (!scope.isActive) return
    withContext(dispatcher) { diagnostics.resetToken() }
    while (true) {
        val base = pollIntervalSeconds
        // With base 30 and failureCount 3 the wait is 30 × 8 = 240 s; at failureCount 4 it would
        // be 480 s, so the 300 s cap applies.
        val backoff = if (failureCount == 0) base else {
            val factor = 1 shl minOf(failureCount, 5)
            minOf(base * factor, 300)
        }
        delay(backoff * 1000L)
        if (!scope.isActive) return
        withContext(dispatcher) { diagnostics.resetToken() }
    }
}
