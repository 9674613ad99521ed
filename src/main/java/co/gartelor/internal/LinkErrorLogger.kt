/*
 * A function object that forwards each GartelorLinkError to the GartelorLink logger at error
 * level, under the GartelorLink.Linking tag.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.error

/** Logs linking failures. */
internal object LinkErrorLogger : (GartelorLinkError) -> Unit {
    override fun invoke(error: GartelorLinkError) {
        GartelorLink.logger.error("GartelorLink.Linking", "Linking failed: $error")
    }
}
