/*
 * Creates the publisher-facing fullscreen and native ad objects, pulling loaders, repositories and
 * use case factories from SdkInjector.sdkModule at each call. Both methods throw if called before
 * the module graph has been assigned. The reporter created for an ad is passed to both its bid
 * fetch use case and its handler, so both report under the same placement.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.handler.FullscreenAdHandler
import io.adn.sdk.internal.domain.handler.NativeAdHandler
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnNativeAd

/**
 * Each ad gets its own diagnostic reporter, tagged with its placement.
 */
internal class AdFactoryModuleImpl : AdFactoryModule {
    override fun fullscreenAd(activity: Activity, placement: AdnAdPlacement): AdnFullscreenAd =
        with(SdkInjector.sdkModule) {
            // The placement is set before the use cases receive the reporter, so their first
            // reports already carry it.
            val reporter = createDiagnosticReporter().apply { updateAdPlacement(placement) }
            FullscreenAdHandler(
                activity = activity,
                placement = placement,
                fetchBidUseCase = fetchBidResponseUseCase(bidFetcherRepository, reporter),
                loadAdUseCase = loadFullscreenAdUseCase(fullscreenAdLoader, reporter),
                diagnosticReporter = reporter,
            )
        }

    override fun nativeAd(activity: Activity): AdnNativeAd =
        with(SdkInjector.sdkModule) {
            // Native ads take no placement argument and are always tagged NATIVE.
            val reporter = createDiagnosticReporter().apply { updateAdPlacement(AdnAdPlacement.NATIVE) }
            // Only the bid fetch use case and the handler get the reporter. Both native load use
            // cases are built from the same nativeAdLoader without one.
            NativeAdHandler(
                activity = activity,
                fetchBidUseCase = fetchBidResponseUseCase(bidFetcherRepository, reporter),
                loadAdMetadataUseCase = loadNativeAdMetadataUseCase(nativeAdLoader),
                loadAdAssetsUseCase = loadNativeAdUseCase(nativeAdLoader),
                diagnosticReporter = reporter,
            )
        }
}
