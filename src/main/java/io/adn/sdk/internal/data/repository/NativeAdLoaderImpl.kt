/*
 * Loads a native ad in two phases. loadMetadata parses the markup and the VAST documents and
 * builds NativeAdMetadata, whose media assets have no file yet (resource null); loadNativeAdAssets
 * then fetches each media file and rebuilds the entity, swapping the icon and main media for their
 * loaded copies by object identity. Impression trackers combine the markup's imptrackers, the
 * image-method impression event trackers and the VAST impressions. JS-method event trackers become
 * measurement verification resources.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.dto.NativeAdAssetDto
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource

/**
 * Reads a native ad (an OpenRTB Native response, with the VAST document of its video) and
 * downloads its images and video. The main media is the video, else the first image that is
 * not the icon; without its file the load fails, while another image just has none.
 */
internal class NativeAdLoaderImpl(
    private val responseParser: AdJsonParser,
    private val vastAdLoader: VastLoader,
    private val fileLoader: AdFileLoader,
    private val videoLoader: AdVideoLoader,
) : NativeAdLoader {
    /**
     * Parse errors and VAST load errors are not caught here, so the metadata load fails with them.
     */
    override suspend fun loadMetadata(bid: BidResponse): NativeAdMetadata {
        val native = responseParser.parseNativeAd(bid.adm).native
        val vastImpressions = mutableListOf<String>()
        // Each asset stays paired with its markup entry because slot selection needs markup
        // fields, such as image and data types, that the domain asset lacks; entries of no known
        // kind are dropped.
        val assets = native.assets.mapNotNull { dto -> asset(dto, vastImpressions)?.let { dto to it } }
        // Returns the first match in markup order, so with two title entries the first one fills
        // the title slot.
        fun first(match: (NativeAdAssetDto) -> Boolean) = assets.firstOrNull { match(it.first) }?.second
        fun data(type: Int) = first { it.data?.type == type } as NativeAdAsset.Data?
        return NativeAdMetadata(
            extra = bid.extras,
            title = first { it.title != null } as NativeAdAsset.Title?,
            icon = first { it.img?.type == ICON } as NativeAdAsset.Media.Image?,
            body = data(DESCRIPTION),
            cta = data(CTA_TEXT),
            advertiser = data(SPONSORED),
            privacy = native.privacy,
            mainMedia = (first { it.video != null } ?: first { it.img != null && it.img.type != ICON }) as NativeAdAsset.Media?,
            assets = assets.map { it.second },
            link = AdLink.Native(
                url = native.link?.url,
                clickTrackers = native.link?.clicktrackers.orEmpty(),
                postClickTrackers = native.link?.postclicktrackers.orEmpty(),
                shouldOpenInAppBrowser = native.ext?.openinappbrowser == true,
            ),
            impressionTrackers = native.imptrackers +
                native.eventtrackers.filter { it.event == EVENT_IMPRESSION && it.method == METHOD_IMAGE }.mapNotNull { it.url } +
                vastImpressions,
            verificationResources = native.eventtrackers.filter { it.method == METHOD_JS }.mapNotNull { tracker ->
                tracker.url?.let { AdMeasurementVerificationResource(tracker.ext?.vendorKey, it, tracker.ext?.params) }
            },
        )
    }

    /**
     * When one entry carries several kinds, the order of checks decides: title, then data, then
     * image, then video.
     */
    private suspend fun asset(dto: NativeAdAssetDto, vastImpressions: MutableList<String>): NativeAdAsset? = when {
        dto.title != null -> NativeAdAsset.Title(dto.id, dto.title.text)
        dto.data != null -> NativeAdAsset.Data(dto.id, dto.data.value)
        // Image width 1200 and height 628 give about 1.91; a missing or zero side gives 0.
        dto.img != null -> NativeAdAsset.Media.Image(
            id = dto.id,
            url = dto.img.url,
            resource = null,
            aspectRatio = if ((dto.img.w ?: 0) > 0 && (dto.img.h ?: 0) > 0) dto.img.w!!.toFloat() / dto.img.h!! else 0f,
        )
        dto.video != null -> {
            // The VAST document is fetched during metadata loading, and its impression trackers
            // are collected for the ad.
            val vast = vastAdLoader.load(dto.video.vasttag)
            vastImpressions += vast.impressionTrackers
            NativeAdAsset.Media.Video(
                id = dto.id,
                url = vast.mediaUrl,
                resource = null,
                aspectRatio = vast.aspectRatio,
                preloadStrategy = if (dto.video.ext?.preload == "stream") VideoPreloadStrategy.Streaming else VideoPreloadStrategy.Download,
                tracking = vast.tracking,
            )
        }
        else -> null
    }

    /**
     * Downloads run one after another in asset order. A failed image keeps a null resource unless
     * it is the main media, which fails the whole load; any failed video fails the load, main
     * media or not. No size or duration is known for native videos, hence the empty VideoMetadata.
     */
    override suspend fun loadNativeAdAssets(metadata: NativeAdMetadata): NativeAdEntity {
        val assets = metadata.assets.map { asset ->
            when (asset) {
                is NativeAdAsset.Media.Image -> asset.copy(
                    resource = fileLoader.loadAdFile(asset.url, FileContentType.Image)
                        .getOrElse { if (asset === metadata.mainMedia) throw it else null },
                )
                is NativeAdAsset.Media.Video -> asset.copy(
                    resource = videoLoader.load(asset.url, asset.preloadStrategy, VideoMetadata(null, null)).getOrThrow(),
                )
                else -> asset
            }
        }
        // For metadata built by loadMetadata, the slot assets are the same instances as in
        // metadata.assets, so the identity search finds the loaded copy at the same index; an icon
        // at index 2 maps to assets[2].
        fun <T : NativeAdAsset> loaded(asset: T?): T? = asset?.let {
            // copy keeps the asset's class, so the cast matches T.
            @Suppress("UNCHECKED_CAST")
            assets[metadata.assets.indexOfFirst { it === asset }] as T
        }
        // Text assets are passed through unchanged, since only media assets were loaded.
        return NativeAdEntity(
            extra = metadata.extra,
            title = metadata.title,
            icon = loaded(metadata.icon),
            body = metadata.body,
            cta = metadata.cta,
            advertiser = metadata.advertiser,
            privacy = metadata.privacy,
            mainMedia = loaded(metadata.mainMedia),
            assets = assets,
            link = metadata.link,
            impressionTrackers = metadata.impressionTrackers,
            verificationResources = metadata.verificationResources,
        )
    }

    private companion object {
        // OpenRTB Native 1.2: image asset type, data asset types, event tracker event and methods
        const val ICON = 1
        /**
         * Data types are compared with data.type and the image type with img.type, so SPONSORED
         * and ICON sharing the value 1 do not clash.
         */
        const val SPONSORED = 1
        const val DESCRIPTION = 2
        const val CTA_TEXT = 12
        const val EVENT_IMPRESSION = 1
        const val METHOD_IMAGE = 1
        /**
         * Trackers with this method become verification resources, while image-method impression
         * trackers are fired as pings.
         */
        const val METHOD_JS = 2
    }
}
