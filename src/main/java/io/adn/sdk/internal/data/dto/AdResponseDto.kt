package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * OpenRTB bid response: the bidder's answer, and the payload a mediation bid carries.
 */
@Serializable
internal data class AdResponseDto(
    val id: String? = null,
    val seatbid: List<SeatBidDto> = emptyList(),
)

/**
 * One bid: [adm] is the ad markup (an [AdConfigDto] or a [NativeAdDto] in JSON).
 */
@Serializable
internal data class BidDto(
    val id: String? = null,
    val impid: String? = null,
    val price: Double? = null,
    val adid: String? = null,
    val adm: String? = null,
    val cid: String? = null,
    val crid: String? = null,
)

/** One scene of a fullscreen ad. */
@Serializable
internal data class CreativeConfigDto(
    val type: String? = null,
    val url: String? = null,
    val link: String? = null,
)

@Serializable
internal data class NativeAdContentDto(
    val assets: List<kotlinx.serialization.json.JsonObject> = emptyList(),
    val imptrackers: List<String> = emptyList(),
    val eventtrackers: List<EventTrackerDto> = emptyList(),
    val ext: NativeAdExtDto? = null,
)

@Serializable
internal data class NativeAdAssetExtDto(val preload: String? = null)

/** An open-measurement verification script of an event tracker. */
@Serializable
internal data class AdMeasurementVerificationResourceDto(
    val vendorKey: String? = null,
    val params: String? = null,
)
