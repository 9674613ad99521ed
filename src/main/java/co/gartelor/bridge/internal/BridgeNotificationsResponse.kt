/*
 * Serializable wrapper that sends the notification list as one JSON object.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeNotificationsResponse(
    val notifications: List<BridgeNotificationResponse>
)
