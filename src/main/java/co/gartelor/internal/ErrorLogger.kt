/*
 * Function object that logs each GartelorLinkError through GartelorLink's logger under the
 * Lifecycle tag; invoke and logError behave identically.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.error

internal object ErrorLogger : (GartelorLinkError) -> Unit {

    fun logError(e: GartelorLinkError) {
        GartelorLink.logger.error(
            "GartelorLink.Lifecycle",
            "Error: $e"
        )
    }

    override fun invoke(e: GartelorLinkError) {
        logError(e)
    }
}
