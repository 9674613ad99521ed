/*
 * Serializable single reward entry, an amount and a code, inside a grant payload.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeInGameRewardResponse(
    val amount: Double,
    val code: String
)
