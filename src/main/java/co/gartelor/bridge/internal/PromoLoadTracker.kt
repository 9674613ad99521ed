/*
 * Sends a promo-load event through GartelorLink.trackEvent for the promo id given at construction.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType

internal class PromoLoadTracker(private val promoId: String) {

    suspend fun track() {
        GartelorLink.trackEvent(TrackingEventType.PromoLoad(promoId))
    }
}
