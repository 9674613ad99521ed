/*
 * Sends a notifications-show event through GartelorLink with the notification ids from the request
 * it was given.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType

internal class NotificationsShowTracker(private val request: BridgeNotificationIdsRequest) {

    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun track() {
        GartelorLink.trackEvent(TrackingEventType.NotificationsShow(request.notificationIds))
    }
}
