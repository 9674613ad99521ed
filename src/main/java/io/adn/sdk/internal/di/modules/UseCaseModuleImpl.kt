/*
 * Builds use-case objects, with each call returning a new instance wired from
 * SdkInjector.sdkModule or from arguments the caller passes in. Bid fetch and fullscreen loading
 * take the caller's diagnostic reporter. Bid token and post-initialisation create their own
 * reporter. postInitializationUseCase combines most of the private factories into one object. None
 * of these methods checks SdkInjector.isModuleInitialized before reading sdkModule, unlike
 * remoteInitConfigRepository().
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.GetBidTokenUseCase
import io.adn.sdk.internal.domain.usecase.InitializeAdMeasurementUseCase
import io.adn.sdk.internal.domain.usecase.InitializePlayableTrackingScriptUseCase
import io.adn.sdk.internal.domain.usecase.InitializeSdkSessionUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.domain.usecase.PostInitializationUseCase
import io.adn.sdk.internal.domain.usecase.RefreshRemoteInitConfigUseCase
import io.adn.sdk.internal.domain.usecase.RegisterAppLifecycleObserverUseCase
import io.adn.sdk.internal.domain.usecase.SyncPrivacyInfoUseCase
import io.adn.sdk.internal.domain.usecase.TrackAttributionUseCase
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidInitializer
import io.adn.sdk.publisher.AdnAdPlacement

internal class UseCaseModuleImpl : UseCaseModule {

    /**
     * Because the reporter comes from the caller, this use case's diagnostic events join the
     * caller's tracking session. A fresh privacy sync use case is attached on each call.
     */
    override fun fetchBidResponseUseCase(
        bidFetcherRepository: BidFetcherRepository,
        diagnosticReporter: DiagnosticReporter
    ): FetchBidResponseUseCase = FetchBidResponseUseCase(
        bidFetcherRepository = bidFetcherRepository,
        diagnosticReporter = diagnosticReporter,
        syncPrivacyInfoUseCase = syncPrivacyInfoUseCase()
    )

    /**
     * A new reporter is made for each call and tagged with the placement before the use case
     * receives it. Events that this reporter records then carry the placement, and the placement
     * is also passed to the use case.
     */
    override fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase =
        with(SdkInjector.sdkModule) {
            val diagnosticReporter = createDiagnosticReporter().apply {
                updateAdPlacement(placement)
            }
            GetBidTokenUseCase(
                bidTokenRepository = bidTokenRepository,
                syncPrivacyInfoUseCase = syncPrivacyInfoUseCase(),
                diagnosticReporter = diagnosticReporter,
                adPlacement = placement
            )
        }

    /**
     * Unlike bid fetching, this factory attaches no privacy sync use case. It only pairs the
     * loader with the caller's reporter.
     */
    override fun loadFullscreenAdUseCase(
        adLoader: FullscreenAdLoader,
        diagnosticReporter: DiagnosticReporter
    ): LoadFullscreenAdUseCase = LoadFullscreenAdUseCase(
        fullScreenAdLoader = adLoader,
        diagnosticReporter = diagnosticReporter
    )

    /**
     * Metadata loading and asset loading (next method) accept the same NativeAdLoader type, and
     * each call wraps the loader in a new use case.
     */
    override fun loadNativeAdMetadataUseCase(
        adLoader: NativeAdLoader
    ): LoadNativeAdMetadataUseCase = LoadNativeAdMetadataUseCase(
        nativeAdLoader = adLoader
    )

    override fun loadNativeAdUseCase(
        adLoader: NativeAdLoader
    ): LoadNativeAdAssetsUseCase = LoadNativeAdAssetsUseCase(
        nativeAdLoader = adLoader
    )

    /**
     * One reporter is created here and shared by the post-initialisation use case, ad measurement
     * setup and playable script setup. Their diagnostic events therefore accumulate in the same
     * reporter.
     */
    override fun postInitializationUseCase(): PostInitializationUseCase =
        with(SdkInjector.sdkModule) {
            val diagnosticReporter = createDiagnosticReporter()
            PostInitializationUseCase(
                syncPrivacyInfoUseCase = syncPrivacyInfoUseCase(),
                initializeSdkSessionUseCase = trackSdkSessionUseCase(),
                registerAppLifecycleObserverUseCase = registerAppLifecycleObserverUseCase(),
                initializeAdMeasurementUseCase = initializeAdMeasurementUseCase(diagnosticReporter),
                initializePlayableTrackingScriptUseCase =
                initializePlayableTrackingScriptUseCase(diagnosticReporter),
                trackAttributionUseCase = trackAttributionUseCase(),
                storageRepository = storageRepository,
                sdkConfigRepository = sdkConfigsRepository,
                refreshInitConfigUseCase = refreshRemoteInitConfigUseCase(),
                publisherSignalsTracker = publisherSignalsTracker,
                diagnosticReporter = diagnosticReporter,
            )
        }

    /**
     * Public so the bid fetch, bid token and post-initialisation factories can share it. Each call
     * wraps the module's single privacyRepository in a new use case.
     */
    override fun syncPrivacyInfoUseCase(): SyncPrivacyInfoUseCase =
        SyncPrivacyInfoUseCase(
            privacyRepository = SdkInjector.sdkModule.privacyRepository
        )

    private fun trackSdkSessionUseCase(): InitializeSdkSessionUseCase =
        InitializeSdkSessionUseCase(
            sdkSessionRepository = SdkInjector.sdkModule.sdkSessionRepository
        )

    private fun registerAppLifecycleObserverUseCase(): RegisterAppLifecycleObserverUseCase =
        RegisterAppLifecycleObserverUseCase(
            appLifecycleObserver = SdkInjector.sdkModule.appLifecycleObserver
        )

    /**
     * A new OmidInitializer is built from the app context on every call. The measurement script
     * location is fixed in code, not read from remote config.
     */
    private fun initializeAdMeasurementUseCase(
        diagnosticReporter: DiagnosticReporter,
    ): InitializeAdMeasurementUseCase =
        with(SdkInjector.sdkModule) {
            InitializeAdMeasurementUseCase(
                omidInitializer = OmidInitializer(appContext),
                adMeasurementJsRepository = adMeasurementJsRepository,
                remoteOmidJsUrl = "https://framework.sdk-cdn.example/omid/android/1.5.2/omsdk-v1.js",
                diagnosticReporter = diagnosticReporter,
            )
        }

    /**
     * The remote init config repository here comes straight from sdkModule, not from the no-op
     * fallback function.
     */
    private fun initializePlayableTrackingScriptUseCase(
        diagnosticReporter: DiagnosticReporter,
    ): InitializePlayableTrackingScriptUseCase =
        with(SdkInjector.sdkModule) {
            InitializePlayableTrackingScriptUseCase(
                remoteInitConfigRepository = remoteInitConfigRepository,
                scriptRepository = playableTrackingScriptRepository,
                diagnosticReporter = diagnosticReporter,
            )
        }

    /**
     * This also reads sdkModule.remoteInitConfigRepository directly, so it gets no
     * NoOpRemoteInitConfigRepository fallback.
     */
    private fun refreshRemoteInitConfigUseCase(): RefreshRemoteInitConfigUseCase =
        RefreshRemoteInitConfigUseCase(
            remoteInitConfigRepository = SdkInjector.sdkModule.remoteInitConfigRepository,
        )

    /**
     * All three attribution dependencies are taken from the SDK module at the time of the call.
     */
    private fun trackAttributionUseCase(): TrackAttributionUseCase =
        with(SdkInjector.sdkModule) {
            TrackAttributionUseCase(
                installReferrerRepository = installReferrerRepository,
                remoteDataRepository = remoteDataRepository,
                installReferrerStorage = installReferrerStorage
            )
        }
}
