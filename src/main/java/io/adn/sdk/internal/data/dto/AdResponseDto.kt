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
    val ext: BidExtDto? = null,
)

/** What a bid carries beside its markup: the ad's trackers and the app it promotes. */
@Serializable
internal data class BidExtDto(
    val imptrackers: List<String> = emptyList(),
    val closetrackers: List<String> = emptyList(),
    val app: PromotedAppDto? = null,
)

@Serializable
internal data class PromotedAppDto(val name: String? = null, val icon: String? = null, val rating: Float? = null)

/**
 * One scene of a fullscreen ad: its [type] ("image", "video", "html" or "vast"), its asset
 * ([url], or inline [html]), its click [link] and its controls.
 */
@Serializable
internal data class CreativeConfigDto(
    val id: String? = null,
    val type: String? = null,
    val url: String? = null,
    val html: String? = null,
    val link: LinkDto? = null,
    val close: CloseDto? = null,
    val cta: String? = null,
    val store: StoreDto? = null,
    val privacy: Boolean = false,
    val mute: Boolean = false,
    val progress: ProgressDto? = null,
    val bubble: Boolean = false,
    val autoclose: Boolean = false,
    val overlay: String? = null,
    val stream: Boolean = false,
    val size: Long? = null,
    val duration: Long? = null,
    val events: VideoEventsDto? = null,
    val endcard: Boolean = false,
    val await: Boolean = false,
    val preload: Boolean = true,
    val loadingcard: Boolean = false,
    val redirect: String? = null,
)

/** [postclicktrackers]: a native ad's trackers that only a click opened in the in-app browser sends. */
@Serializable
internal data class LinkDto(
    val url: String? = null,
    val clicktrackers: List<String> = emptyList(),
    val postclicktrackers: List<String> = emptyList(),
)

/** [delay]: seconds before the close button works; [type] "store" sends its click to the store. */
@Serializable
internal data class CloseDto(val delay: Int = 0, val type: String? = null)

@Serializable
internal data class StoreDto(val delay: Int = 0, val dismissable: Boolean = true)

/** [position]: top_left, top_right, bottom_left or bottom_right; [color]: #RRGGBB or #AARRGGBB. */
@Serializable
internal data class ProgressDto(val position: String? = null, val color: String? = null)

/** Video trackers by event, VAST's names; [progress]: trackers at an [OffsetTrackerDto.offset] in ms. */
@Serializable
internal data class VideoEventsDto(
    val start: List<String> = emptyList(),
    val firstQuartile: List<String> = emptyList(),
    val midpoint: List<String> = emptyList(),
    val thirdQuartile: List<String> = emptyList(),
    val complete: List<String> = emptyList(),
    val mute: List<String> = emptyList(),
    val unmute: List<String> = emptyList(),
    val pause: List<String> = emptyList(),
    val resume: List<String> = emptyList(),
    val progress: List<OffsetTrackerDto> = emptyList(),
)

@Serializable
internal data class OffsetTrackerDto(val offset: Long, val url: String)

/**
 * A native ad (an OpenRTB Native 1.2 response): its [assets], its click [link], its trackers
 * and the link of its [privacy] notice.
 */
@Serializable
internal data class NativeAdContentDto(
    val assets: List<NativeAdAssetDto> = emptyList(),
    val link: LinkDto? = null,
    val imptrackers: List<String> = emptyList(),
    val eventtrackers: List<EventTrackerDto> = emptyList(),
    val privacy: String? = null,
    val ext: NativeAdExtDto? = null,
)

/** One asset of a native ad, by its [id]: a [title], an [img], a [data] text or a [video]. */
@Serializable
internal data class NativeAdAssetDto(
    val id: Int = 0,
    val title: NativeAdTitleDto? = null,
    val img: NativeAdImageDto? = null,
    val data: NativeAdDataDto? = null,
    val video: NativeAdVideoDto? = null,
)

@Serializable
internal data class NativeAdTitleDto(val text: String)

/** [type]: 1 the icon, 3 the main image (OpenRTB image asset types); [w], [h]: its size. */
@Serializable
internal data class NativeAdImageDto(val url: String, val type: Int? = null, val w: Int? = null, val h: Int? = null)

/** [preload]: "stream" streams the video through the player's cache; else it is downloaded. */
@Serializable
internal data class NativeAdAssetExtDto(val preload: String? = null)

/** An open-measurement verification script of an event tracker. */
@Serializable
internal data class AdMeasurementVerificationResourceDto(
    val vendorKey: String? = null,
    val params: String? = null,
)
