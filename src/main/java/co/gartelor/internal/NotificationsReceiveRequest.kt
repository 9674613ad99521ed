package co.gartelor.internal

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

/**
 * Tracking event reporting the IDs of received notifications.
 *
 * @property notificationIds List of notification IDs received
 */
internal data class NotificationsReceiveRequest(
    val notificationIds: List<String>,
) : AnalyticsEvent("link_notifications_receive") {
    /**
     * Built once when the event is constructed, so later changes to a mutable list passed in are
     * not reflected in the payload.
     */
    override val parameters =
        buildJsonObject {
            putJsonArray("notification_ids") {
                // Order and duplicates are kept as given; an empty list yields an empty array.
                notificationIds.forEach { add(it) }
            }
        }

    override fun toString(): String = "NotificationsReceive(notificationIds=$notificationIds)"
}
