/*
 * Callback for screen-availability changes that reports status through
 * GartelorLinkBridge.sendStatus, passing along the ref given at construction.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.ScreenAvailability
import co.gartelor.link.api.Status
import co.gartelor.link.bridge.GartelorLinkBridge

import kotlin.jvm.internal.Ref

/**
 * Ignores the availability value and sends the current GartelorLink.status.
 */
internal class ScreenAvailabilityStatusSender(
    private val ref: Ref.ObjectRef<Status?>
) : (ScreenAvailability) -> Unit {

    /**
     * GartelorLink.status is read at call time, so each call sends whatever status is current
     * then.
     */
    override fun invoke(p1: ScreenAvailability) =
        GartelorLinkBridge.sendStatus(ref, GartelorLink.status)
}
