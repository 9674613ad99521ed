/*
 * Derives asset URLs, analytics labels and public ad info from a loaded fullscreen ad and its
 * scenes.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.publisher.AdnAdInfo

/**
 * HTML scenes yield a URL only for Downloadable or NonDownloadable content; any other content
 * gives null.
 */
internal fun FullscreenAdScene.assetUrl(): String? = when (this) {
    is FullscreenAdScene.Html -> when (val c = content) {
        is HtmlContent.Downloadable -> c.url
        is HtmlContent.NonDownloadable -> c.url
        else -> null
    }

    is FullscreenAdScene.Image -> url
    is FullscreenAdScene.Video -> url
}

/**
 * An HTML scene marked as an end card is reported as endcard instead of html.
 */
internal fun FullscreenAdScene.creativeAnalyticsType(): String = when (this) {
    is FullscreenAdScene.Html -> if (isEndCard) "endcard" else "html"
    is FullscreenAdScene.Image -> "image"
    is FullscreenAdScene.Video -> "video"
}

/**
 * Only the first Video scene counts: for Html, Video(Streaming), Video(Download) the result is
 * streaming, and with no video scene it is null.
 */
internal fun FullscreenAdEntity.deliveryAnalyticsMode(): String? =
    scenes.firstOrNull { it is FullscreenAdScene.Video }?.deliveryAnalyticsMode()

internal fun FullscreenAdScene.deliveryAnalyticsMode(): String? =
    if (this is FullscreenAdScene.Video) {
        when (preloadStrategy) {
            VideoPreloadStrategy.Download -> "download"
            VideoPreloadStrategy.Streaming -> "streaming"
        }
    } else {
        null
    }

/**
 * Copies only the id, campaign, creative and price from extra.
 */
internal fun FullscreenAdEntity.toPublicAdInfo(): AdnAdInfo = AdnAdInfo(
    adId = extra.id,
    campaignId = extra.campaignId,
    creativeId = extra.creativeId,
    price = extra.price
)

/**
 * A loaded fullscreen ad: its scenes in show order and its trackers.
 */
internal data class FullscreenAdEntity(
    val scenes: List<FullscreenAdScene>,
    val impressionTrackers: List<String>,
    val sceneCloseTrackers: List<String>,
    val extra: BidExtra,
    val keepScreenOn: Boolean = true,
    val adRestoreEnabled: Boolean = false,
)
