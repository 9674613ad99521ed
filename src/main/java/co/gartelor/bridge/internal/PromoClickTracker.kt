/*
 * Sends a promo-click event built from the PromoState fixed at construction, so each call reports
 * that same state.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.PromoState
import co.gartelor.link.api.TrackingEventType

internal class PromoClickTracker(private val promoState: PromoState) {

    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun track() {
        GartelorLink.trackEvent(TrackingEventType.PromoClick(promoState))
    }
}
