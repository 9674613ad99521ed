package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.debug

/** Logging helper for polled notifications. */
internal object NotificationsLogger {
    /**
     * Accepts a list of any element type; an empty list logs a count of 0.
     */
    fun logNotifications(list: List<*>) {
        // Only the count is logged, not the notifications themselves
        GartelorLink.logger.debug("GartelorLink.Poll", "Notifications received: ${list.size}")
    }
}
