/*
 * Serializable payload holding just linkedAt, a required String with no default.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
data class BridgeLinkCompletedResponse(
    val linkedAt: String,
)
