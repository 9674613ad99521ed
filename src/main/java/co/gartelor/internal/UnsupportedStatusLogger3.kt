/*
 * Callback that logs a warning that an unknown link availability status is being treated as
 * NotAvailable.
 */
package co.gartelor.internal

import co.gartelor.link.api.warning

internal class UnsupportedStatusLogger3(
    private val linker: LinkManager,
) : () -> Unit {
    override fun invoke() {
        warning(linker.logger, "GartelorLink.Linking", "Unknown link availability status received; treating as NotAvailable")
    }
}
