package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata

internal interface NativeAdLoader {
    suspend fun loadMetadata(bid: BidResponse): NativeAdMetadata
    suspend fun loadNativeAdAssets(metadata: NativeAdMetadata): NativeAdEntity
}

internal interface VastLoader {
    /** Loads (or reads inline) a VAST document and returns its linear video. */
    suspend fun load(vastTag: String): io.adn.sdk.internal.data.parser.VastAd
}
