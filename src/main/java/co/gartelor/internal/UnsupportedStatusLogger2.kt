/*
 * Each invocation only writes a warning through the manager's logger under the
 * GartelorLink.Linking tag.
 */
package co.gartelor.internal

import co.gartelor.link.api.warning

/** Logged when an unknown [LinkAvailabilityResponse] is deserialized. */
internal class UnsupportedStatusLogger2(private val manager: LinkManager) : () -> Unit {
    override fun invoke() {
        warning(manager.logger, "GartelorLink.Linking", "Unknown link availability status received; treating as NotAvailable")
    }
}
