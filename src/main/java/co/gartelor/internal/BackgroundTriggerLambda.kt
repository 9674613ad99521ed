/*
 * Handles the app going to the background. Unless the status is Disabled, it stops notification
 * polling, records a background session change with the orientation, then flushes tracked events
 * and stops periodic sending.
 */
package co.gartelor.internal

import co.gartelor.link.api.Status
import co.gartelor.link.api.debug
import co.gartelor.link.api.verbose

internal class BackgroundTriggerLambda(
    private val owner: LinkManager
) : suspend (String) -> Unit {
    override suspend fun invoke(orientation: String) {
        val status = owner.currentState.status
        if (status is Status.Disabled) {
            debug(owner.logger, "GartelorLink.Lifecycle", "Background skipped - SDK disabled")
            return
        }

        val poller = owner.notificationPoller
        poller.stop()

        owner.trackSessionChange("background", orientation)

        val tracker = owner.eventTracker
        verbose(tracker.logger, "GartelorLink.Tracking", "Flush requested")
        // Queued events are flushed before periodic sending stops.
        tracker.flush("timer")
        tracker.stopPeriodicSending()
    }
}
