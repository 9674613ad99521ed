/*
 * A stateless singleton, so one shared instance serves wherever a (GartelorLinkError) -> Unit
 * callback is accepted.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.bridge.GartelorLinkBridge

/**
 * Delegates every error to GartelorLinkBridge.sendError.
 */
internal object ErrorSender : (GartelorLinkError) -> Unit {
    override fun invoke(p1: GartelorLinkError) = GartelorLinkBridge.sendError(p1)
}
