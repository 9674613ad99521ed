/*
 * Loops until the scope is cancelled, each pass waiting a poll interval and then resetting the
 * owner's stream token on the owner's dispatcher.
 */
package co.gartelor.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.math.min

class RestartPollLoop(private val owner: LinkPoller) {
  suspend fun run(scope: CoroutineScope) {
    while (scope.isActive) {
      var interval = owner.pollIntervalSeconds
      // Back off exponentially after failures, capped at 300 seconds.
      if (owner.failureCount != 0) {
        // For example, with an interval of 30 and failureCount 2, the wait is 120 seconds;
        // failureCount 7 clamps the shift to 5, giving 960, which is capped to 300.
        interval = min(interval * (1 shl min(owner.failureCount, 5)), 300)
      }
      delay(interval * 1000L)
      withContext(owner.dispatcher) { owner.resetStreamToken() }
    }
  }
}
