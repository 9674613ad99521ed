package io.adn.sdk.internal.domain.model.ad

/**
 * The ad a bid carries: its markup, for the loaders, its ids and price, and the trackers of a
 * fullscreen ad.
 */
internal data class BidResponse(
    val adm: String,
    val extras: BidExtra,
    val promotedApp: AdPromotedApp?,
    val impressionTrackers: List<String> = emptyList(),
    val sceneCloseTrackers: List<String> = emptyList(),
)

internal data class BidExtra(
    val bidId: String?,
    val campaignId: String?,
    val id: String? = null,
    val creativeId: String? = null,
    val price: Double? = null,
)

/** The app an ad promotes. */
internal data class AdPromotedApp(
    val name: String?,
    val iconUrl: String?,
    val rating: Float? = null,
)
