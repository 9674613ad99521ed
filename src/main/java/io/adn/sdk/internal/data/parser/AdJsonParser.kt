package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.dto.AdResponseDto
import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.domain.error.AdJsonParseException
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.BidResponse
import kotlinx.serialization.json.Json

/**
 * Reads the ad JSON: an OpenRTB bid response whose first bid carries the ad markup.
 */
internal class AdJsonParser(private val json: Json) {
    fun parseBidResponse(payload: String): BidResponse = parse(payload) {
        toBidResponse(json.decodeFromString<AdResponseDto>(payload))
    }

    fun toBidResponse(response: AdResponseDto): BidResponse {
        val bid = response.seatbid.flatMap { it.bids }.first()
        return BidResponse(
            adm = requireNotNull(bid.adm) { "bid without adm" },
            extras = BidExtra(bidId = bid.id, campaignId = bid.cid, id = bid.adid, creativeId = bid.crid, price = bid.price),
            promotedApp = null,
        )
    }

    fun parseFullscreenAd(adm: String): AdConfigDto = parse(adm) { json.decodeFromString<AdConfigDto>(adm) }

    fun parseNativeAd(adm: String): NativeAdDto = parse(adm) { json.decodeFromString<NativeAdDto>(adm) }

    private inline fun <T> parse(payload: String, block: () -> T): T =
        runCatching(block).getOrElse { throw AdJsonParseException(details = it.message, payload = payload) }
}
