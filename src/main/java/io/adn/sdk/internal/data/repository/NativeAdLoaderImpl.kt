package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader

/**
 * Reads a native ad (OpenRTB Native response) and downloads its icon and main image.
 */
internal class NativeAdLoaderImpl(
    private val responseParser: AdJsonParser,
    private val vastAdLoader: VastLoader,
    private val fileLoader: AdFileLoader,
    private val videoLoader: AdVideoLoader,
) : NativeAdLoader {
    override suspend fun loadMetadata(bid: BidResponse): NativeAdMetadata {
        val native = responseParser.parseNativeAd(bid.adm).native
        return NativeAdMetadata(
            extra = bid.extras,
            title = null,
            iconUrl = null,
            body = null,
            cta = null,
            advertiser = null,
            privacy = null,
            mainMedia = null,
            assets = emptyList(),
            link = AdLink.Native(url = null),
            impressionTrackers = native.imptrackers,
        )
    }

    override suspend fun loadNativeAdAssets(metadata: NativeAdMetadata): NativeAdEntity {
        val icon = metadata.iconUrl?.let { url ->
            fileLoader.loadAdFile(url, FileContentType.Image).getOrNull()?.let { NativeAdAsset.Media.Image(0, url, it, 1f) }
        }
        return NativeAdEntity(
            extra = metadata.extra,
            title = metadata.title,
            icon = icon,
            body = metadata.body,
            cta = metadata.cta,
            advertiser = metadata.advertiser,
            privacy = metadata.privacy,
            mainMedia = metadata.mainMedia,
            assets = metadata.assets,
            link = metadata.link,
            impressionTrackers = metadata.impressionTrackers,
        )
    }
}
