/*
 * Loads native ad assets from metadata and returns the entity only if it has impression trackers
 * and a valid click link. Otherwise it throws an AdException naming the first check that failed.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.common.utils.isNotEmptyOrBlank
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.model.ad.isValid
import io.adn.sdk.internal.domain.repository.NativeAdLoader

internal class LoadNativeAdAssetsUseCase(private val nativeAdLoader: NativeAdLoader) {
    /**
     * 1. Load the native ad assets
     * 2. Base validations (impression trackers and click link)
     */
    suspend operator fun invoke(nativeAdMetadata: NativeAdMetadata): NativeAdEntity {
        val ad = nativeAdLoader.loadNativeAdAssets(nativeAdMetadata)
        // Trackers are checked before the link, so an ad failing both checks reports
        // NoImpressionTrackersError.
        if (!ad.impressionTrackers.isNotEmptyOrBlank()) throw AdException(AdError.NoImpressionTrackersError)
        if (!ad.link.isValid()) throw AdException(AdError.NoClickTrackingError)

        return ad
    }
}
