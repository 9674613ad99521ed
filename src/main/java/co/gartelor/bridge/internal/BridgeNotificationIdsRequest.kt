/*
 * Wraps a list of notification ids as a payload that kotlinx.serialization can encode and decode.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeNotificationIdsRequest(val notificationIds: List<String>)
