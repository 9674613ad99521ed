/*
 * Stop handler for LinkManager that does nothing once the SDK is disabled. Otherwise it stops
 * notification polling, records a "stopped" session change with the reason, flushes events and
 * then ends periodic sending.
 */
package co.gartelor.internal

import co.gartelor.link.api.Status
import co.gartelor.link.api.debug

internal class SdkStopCoroutine(private val owner: LinkManager) : suspend (String) -> Unit {
    override suspend operator fun invoke(reason: String) {
        if (owner.currentState.status is Status.Disabled) {
            owner.logger.debug("GartelorLink.Lifecycle", "Stopped skipped - SDK disabled")
            return
        }

        owner.notificationPoller.stop()
        owner.trackSessionChange("stopped", reason)
        // The flush comes before stopping periodic sending, so queued events get a final send.
        owner.eventTracker.flush(trigger = "timer")
        owner.eventTracker.stopPeriodicSending()
    }
}
