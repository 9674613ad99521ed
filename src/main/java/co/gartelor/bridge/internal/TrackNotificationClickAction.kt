/*
 * Suspend wrapper that reports a NotificationClick tracking event on every invoke, for the
 * notificationId fixed at construction.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType

internal class TrackNotificationClickAction(private val notificationId: String) {

    suspend operator fun invoke() {
        GartelorLink.trackEvent(TrackingEventType.NotificationClick(notificationId))
    }
}
