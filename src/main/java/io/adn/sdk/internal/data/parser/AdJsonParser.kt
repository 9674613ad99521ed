/*
 * Decodes bidder payloads with the injected Json. parseBidResponse decodes the response, and
 * toBidResponse picks the bid and its extras. The adm string it returns is then decoded by
 * parseFullscreenAd or parseNativeAd. Decoding failures become AdJsonParseException carrying the
 * raw text.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.dto.AdResponseDto
import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.AdJsonParseException
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.BidResponse
import kotlinx.serialization.json.Json

/**
 * Reads the ad JSON: an OpenRTB bid response whose first bid carries the ad markup. A response
 * without a bid is the bidder's no fill.
 */
internal class AdJsonParser(private val json: Json) {
    /**
     * No fill and a missing adm are thrown from toBidResponse, outside parse, so they keep their
     * own types.
     */
    fun parseBidResponse(payload: String): BidResponse =
        toBidResponse(parse(payload) { json.decodeFromString<AdResponseDto>(payload) })

    fun toBidResponse(response: AdResponseDto): BidResponse {
        // Seat bids are flattened in order and the first bid wins. Seats [[], [b1, b2]] give b1,
        // and no bids at all give NoFillError.
        val bid = response.seatbid.flatMap { it.bids }.firstOrNull() ?: throw AdException(AdError.NoFillError)
        val ext = bid.ext
        // Without ext, both tracker lists are empty and there is no promoted app.
        return BidResponse(
            adm = bid.adm ?: throw AdJsonParseException(details = "bid without adm", payload = null),
            extras = BidExtra(bidId = bid.id, campaignId = bid.cid, id = bid.adid, creativeId = bid.crid, price = bid.price),
            promotedApp = ext?.app?.let { AdPromotedApp(name = it.name, iconUrl = it.icon, rating = it.rating) },
            impressionTrackers = ext?.imptrackers.orEmpty(),
            sceneCloseTrackers = ext?.closetrackers.orEmpty(),
        )
    }

    fun parseFullscreenAd(adm: String): AdConfigDto = parse(adm) { json.decodeFromString<AdConfigDto>(adm) }

    fun parseNativeAd(adm: String): NativeAdDto = parse(adm) { json.decodeFromString<NativeAdDto>(adm) }

    /**
     * Any exception from the block is rethrown as AdJsonParseException with its message and the
     * payload that failed.
     */
    private inline fun <T> parse(payload: String, block: () -> T): T =
        runCatching(block).getOrElse { throw AdJsonParseException(details = it.message, payload = payload) }
}
