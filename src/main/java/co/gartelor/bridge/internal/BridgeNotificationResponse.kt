/*
 * Serializable notification entry; iconUrl defaults to null, so decoding tolerates a missing icon
 * field.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeNotificationResponse(
    val id: String,
    val title: String,
    val message: String,
    val timestamp: String,
    val type: String,
    val iconUrl: String? = null
)
