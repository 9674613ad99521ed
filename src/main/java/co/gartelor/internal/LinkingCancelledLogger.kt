/*
 * Logs at info level under GartelorLink.Linking that the user cancelled linking.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info

internal object LinkingCancelledLogger : () -> Unit {
    override fun invoke() {
        GartelorLink.logger.info("GartelorLink.Linking", "Linking cancelled by user")
    }
}
