/*
 * Reports the captured error to GartelorLink.onLinkFailed when invoked.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError

internal class NotifyLinkFailedAction(private val error: GartelorLinkError) : () -> Unit {
    override fun invoke() {
        GartelorLink.onLinkFailed(error)
    }
}
