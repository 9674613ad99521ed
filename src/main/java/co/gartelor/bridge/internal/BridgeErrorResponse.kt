/*
 * Serializable error payload, a code plus a message, nested in screen-dismissed responses.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeErrorResponse(
    val code: String,
    val message: String
)
