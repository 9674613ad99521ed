/*
 * Decodes one seat's list of bids from the JSON key "bid".
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SeatBidDto(
    @SerialName("bid") val bids: List<BidDto>,
)
