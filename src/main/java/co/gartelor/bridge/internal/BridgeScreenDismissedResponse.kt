/*
 * Internal serializable screen result; error is nullable, yet every constructor call must pass it.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeScreenDismissedResponse(
    val screen: String,
    val result: String,
    val error: BridgeErrorResponse?,
)
