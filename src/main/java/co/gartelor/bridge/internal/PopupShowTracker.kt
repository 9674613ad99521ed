/*
 * Sends a PopupShow event, which has no payload, through GartelorLink.trackEvent each time track
 * runs.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType

internal class PopupShowTracker {

    suspend fun track() {
        GartelorLink.trackEvent(TrackingEventType.PopupShow)
    }
}
