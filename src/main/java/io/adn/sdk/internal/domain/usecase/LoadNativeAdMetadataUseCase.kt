package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.repository.NativeAdLoader

internal class LoadNativeAdMetadataUseCase(private val nativeAdLoader: NativeAdLoader) {
    suspend operator fun invoke(bidResponse: BidResponse): NativeAdMetadata = nativeAdLoader.loadMetadata(bidResponse)
}
