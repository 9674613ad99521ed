/*
 * When invoked, passes the stored availability to GartelorLink.onScreenAvailabilityChanged, with
 * no other work.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.ScreenAvailability

class ScreenAvailabilityAction(private val availability: ScreenAvailability) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
                    GartelorLink.onScreenAvailabilityChanged.invoke(availability)
                }
}
