/*
 * Logs each screen availability change at info level through the shared logger, using the
 * availability's string form.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.ScreenAvailability
import co.gartelor.link.api.info

/** Logging helper for screen availability changes. */
internal object ScreenAvailabilityLogger {
    fun logAvailability(availability: ScreenAvailability) {
        GartelorLink.logger.info("GartelorLink.Lifecycle", "Screen availability changed: $availability")
    }
}
