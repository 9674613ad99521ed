/*
 * Models a native ad's assets and the two stages of the ad: metadata before its media is loaded
 * and the entity after, with the same fields. Helpers derive analytics labels from a media asset
 * and turn the bid extras into the public AdnAdInfo, mapping id to adId.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.publisher.AdnAdInfo

internal sealed interface NativeAdAsset {
    /**
     * An integer asset id shared by every kind of asset.
     */
    val id: Int

    data class Title(override val id: Int, val text: String) : NativeAdAsset
    data class Data(override val id: Int, val value: String) : NativeAdAsset

    /**
     * Image media take only a FileResource.Local and video media any FileResource; both may be
     * null.
     */
    sealed interface Media : NativeAdAsset {
        val url: String
        val resource: FileResource?
        val aspectRatio: Float

        data class Image(
            override val id: Int,
            override val url: String,
            override val resource: FileResource.Local?,
            override val aspectRatio: Float,
        ) : Media

        /**
         * tracking defaults to no video trackers.
         */
        data class Video(
            override val id: Int,
            override val url: String,
            override val resource: FileResource?,
            override val aspectRatio: Float,
            val preloadStrategy: VideoPreloadStrategy,
            val tracking: AdVideoTracking = AdVideoTracking(),
        ) : Media
    }
}

/** A native ad before its media is loaded. */
internal data class NativeAdMetadata(
    val extra: BidExtra,
    val title: NativeAdAsset.Title?,
    val icon: NativeAdAsset.Media.Image?,
    val body: NativeAdAsset.Data?,
    val cta: NativeAdAsset.Data?,
    val advertiser: NativeAdAsset.Data?,
    val privacy: String?,
    val mainMedia: NativeAdAsset.Media?,
    val assets: List<NativeAdAsset>,
    val link: AdLink.Native,
    val impressionTrackers: List<String>,
    val verificationResources: List<AdMeasurementVerificationResource> = emptyList(),
)

/** A native ad with its media loaded. */
internal data class NativeAdEntity(
    val extra: BidExtra,
    val title: NativeAdAsset.Title?,
    val icon: NativeAdAsset.Media.Image?,
    val body: NativeAdAsset.Data?,
    val cta: NativeAdAsset.Data?,
    val advertiser: NativeAdAsset.Data?,
    val privacy: String?,
    val mainMedia: NativeAdAsset.Media?,
    val assets: List<NativeAdAsset>,
    val link: AdLink.Native,
    val impressionTrackers: List<String>,
    val verificationResources: List<AdMeasurementVerificationResource> = emptyList(),
)

/**
 * False when the resource is null or fromCache is false; only an explicit true counts.
 */
internal fun NativeAdAsset.Media.isAssetCached(): Boolean = resource?.fromCache == true

internal fun NativeAdAsset.Media.toAnalyticsType(): String = when (this) {
    is NativeAdAsset.Media.Image -> "image"
    is NativeAdAsset.Media.Video -> "video"
}

/**
 * Gives the same value as toAnalyticsType, either image or video.
 */
internal fun NativeAdAsset.Media.creativeAnalyticsType(): String = toAnalyticsType()

/**
 * Images have no delivery mode and give null. Videos give download or streaming, depending on
 * their preload strategy.
 */
internal fun NativeAdAsset.Media.deliveryAnalyticsMode(): String? = when (this) {
    is NativeAdAsset.Media.Image -> null
    is NativeAdAsset.Media.Video -> when (preloadStrategy) {
        VideoPreloadStrategy.Download -> "download"
        VideoPreloadStrategy.Streaming -> "streaming"
    }
}

/**
 * The field names differ: the bid's id becomes adId, and bidId is not passed on.
 */
private fun BidExtra.toAdnAdInfo() = AdnAdInfo(adId = id, campaignId = campaignId, creativeId = creativeId, price = price)

/**
 * Metadata and entity give the same info, since both read only the bid extras.
 */
internal fun NativeAdMetadata.toAdInfo(): AdnAdInfo = extra.toAdnAdInfo()

internal fun NativeAdEntity.toPublicAdInfo(): AdnAdInfo = extra.toAdnAdInfo()
