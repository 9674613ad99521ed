/*
 * Function-typed callback that passes each received Status, with the constructor's ref, to
 * GartelorLinkBridge.sendStatus.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.Status
import co.gartelor.link.bridge.GartelorLinkBridge

import kotlin.jvm.internal.Ref

internal class StatusSender(
    private val ref: Ref.ObjectRef<Status?>
) : (Status) -> Unit {
    override fun invoke(p1: Status) = GartelorLinkBridge.sendStatus(ref, p1)
}
