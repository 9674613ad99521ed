/*
 * Converts LinkNotification objects into BridgeNotificationResponse entries, encodes the whole
 * list as one JSON object and delivers it to Unity's OnNotifications handler on the GartelorLink
 * object.
 */
package co.gartelor.bridge.internal

import co.gartelor.link.api.LinkNotification
import co.gartelor.link.bridge.GartelorLinkBridge

import com.unity3d.player.UnityPlayer

import kotlinx.serialization.encodeToString

internal object NotificationsSender : (List<LinkNotification>) -> Unit {
    override fun invoke(p1: List<LinkNotification>) {
        // body becomes message and display.value becomes type; an empty input list still sends a
        // payload with an empty array.
        val response = BridgeNotificationsResponse(
            p1.map { notification ->
                BridgeNotificationResponse(
                    notification.id,
                    notification.title,
                    notification.body,
                    notification.timestamp,
                    notification.display.value,
                    notification.iconUrl
                )
            }
        )
        // Nothing is sent while playerQuitting is set or if encoding throws.
        if (!GartelorLinkBridge.playerQuitting) {
            runCatching { JsonConfig.json.encodeToString(response) }
                .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnNotifications", it) }
        }
    }
}
