/*
 * Adapts a NotAvailable status into a callback that forwards it, with the held ref, to
 * GartelorLinkBridge.sendStatus.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.Status
import co.gartelor.link.bridge.GartelorLinkBridge

import kotlin.jvm.internal.Ref

internal class NotAvailableStatusSender(
    private val ref: Ref.ObjectRef<Status?>
) : (Status.NotAvailable) -> Unit {

    override fun invoke(p1: Status.NotAvailable) =
        GartelorLinkBridge.sendStatus(ref, p1)
}
