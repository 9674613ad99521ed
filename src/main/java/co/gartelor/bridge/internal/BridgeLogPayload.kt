/*
 * Serializable log record of four required Strings, which NativeLogNotifier encodes to JSON and
 * sends to Unity.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
data class BridgeLogPayload(
    val level: String,
    val tag: String,
    val message: String,
    val timestamp: String,
)
