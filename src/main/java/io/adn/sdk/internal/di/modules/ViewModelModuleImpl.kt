/*
 * Each fullscreen scene gets its own MutableStateFlow of UI state, handed both to the scene's
 * FullscreenSceneController and to its view model, so both work on the same state. One
 * PrepareFullscreenSceneAssetsUseCase serves every scene of the ad. For native ads, the main
 * media's type picks an image or video view model, each with a measurement controller over
 * adMeasurementJsRepository. Both public methods read SdkInjector.sdkModule, so neither can run
 * before the graph is assigned, and each call builds new objects.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidNativeSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidVideoSessionProvider
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneController
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Builds the view models of a loaded ad: one per fullscreen scene, or the native media's.
 */
internal class ViewModelModuleImpl : ViewModelModule {
    /**
     * The ad's single DiagnosticReporter goes to every scene controller, every video tracker and
     * the ad-level tracker.
     */
    override fun fullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenAdViewModel = with(SdkInjector.sdkModule) {
        // One instance serves every scene's controller and, for HTML scenes, the view model as
        // well.
        val prepareAssets = PrepareFullscreenSceneAssetsUseCase(fullscreenSceneLoader)
        // Read once: video scenes start with this value, and a later setAdsMuted does not reach
        // scene states already built.
        val muted = sdkConfigsDataSource.isAdsMuted
        FullscreenAdViewModel(
            ad = ad,
            sceneViewModels = ad.scenes.map { scene -> sceneViewModel(scene, prepareAssets, diagnosticReporter, muted) },
            linkNavigator = ExternalLinkNavigatorImpl(activity),
            diagnosticReporter = diagnosticReporter,
            adTracker = createFullscreenAdTracker(diagnosticReporter),
        )
    }

    /**
     * Each call creates a new SceneCloseMetricsCollector from the scene's id, analytics type and
     * configured close delay. The state passed in is the same instance the caller gives the
     * scene's view model, so controller and view model share it.
     */
    private fun <T : AdAssetUiState> controller(
        scene: FullscreenAdScene,
        prepareAssets: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
        state: MutableStateFlow<FullscreenAdSceneUiState<T>>,
    ) = FullscreenSceneController(
        scene = scene,
        prepareAssetsUseCase = prepareAssets,
        diagnosticReporter = diagnosticReporter,
        sceneUiState = state,
        sceneCloseMetrics = SceneCloseMetricsCollector(scene.id, scene.creativeAnalyticsType(), scene.config.closeConfig.delay),
    )

    /**
     * This function runs outside the with receiver of fullscreenAdViewModel, which is why the
     * video branch reads SdkInjector.sdkModule explicitly.
     */
    private fun sceneViewModel(
        scene: FullscreenAdScene,
        prepareAssets: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
        muted: Boolean,
    ): FullscreenSceneViewModel = when (scene) {
        is FullscreenAdScene.Image -> {
            // Every scene state is keyed by the scene's uuid and carries its promoted app. Only
            // the asset state differs by scene type.
            val state = MutableStateFlow(FullscreenAdSceneUiState(scene.uuid, AdAssetUiState.Image(config = scene.config), scene.promotedApp))
            FullscreenImageSceneViewModel(controller(scene, prepareAssets, diagnosticReporter, state), state)
        }
        is FullscreenAdScene.Video -> {
            // The video asset starts muted or unmuted according to the snapshot taken in
            // fullscreenAdViewModel.
            val state = MutableStateFlow(
                FullscreenAdSceneUiState(scene.uuid, AdAssetUiState.Video(isMuted = muted, config = scene.config), scene.promotedApp),
            )
            // The video tracker is created for this scene's own URL and tracking events.
            FullscreenVideoSceneViewModel(
                videoScene = scene,
                videoPlayerFactory = SdkInjector.sdkModule.videoPlayerFactory,
                videoTracker = SdkInjector.sdkModule.createAdVideoTracker(scene.url, scene.tracking, diagnosticReporter),
                sceneController = controller(scene, prepareAssets, diagnosticReporter, state),
                sceneUiState = state,
            )
        }
        is FullscreenAdScene.Html -> {
            val state = MutableStateFlow(FullscreenAdSceneUiState(scene.uuid, AdAssetUiState.Html(config = scene.config), scene.promotedApp))
            // The HTML view model receives prepareAssets directly, in addition to the controller
            // built on it.
            FullscreenHtmlSceneViewModel(scene, prepareAssets, controller(scene, prepareAssets, diagnosticReporter, state), state)
        }
    }

    override fun nativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        inAppBrowserLauncher: AdnInAppBrowserLauncher?,
        diagnosticReporter: DiagnosticReporter,
    ): NativeAdViewModel = with(SdkInjector.sdkModule) {
        // Image media get the measurement controller defined at the end of this class. Video media
        // get a VideoAdMeasurementController that also receives the reporter. Video also reads the
        // current mute setting and gets a tracker for the media's URL and tracking events.
        val mediaViewModel = when (val media = ad.mainMedia) {
            is NativeAdAsset.Media.Image -> NativeImageMediaViewModel(
                media,
                imageMeasurementController(OmidNativeSessionProvider(adMeasurementJsRepository), ad.verificationResources),
                diagnosticReporter,
            )
            is NativeAdAsset.Media.Video -> NativeVideoMediaViewModel(
                asset = media,
                videoPlayerFactory = videoPlayerFactory,
                adMeasurementController = VideoAdMeasurementController(
                    OmidVideoSessionProvider(adMeasurementJsRepository), ad.verificationResources, diagnosticReporter,
                ),
                videoTracker = createAdVideoTracker(media.url, media.tracking, diagnosticReporter),
                diagnosticReporter = diagnosticReporter,
                isMuted = sdkConfigsDataSource.isAdsMuted,
            )
            // Without main media, neither a media view model nor a measurement controller is
            // created.
            null -> null
        }
        // The tracker and link navigator are new for each view model, and the navigator is bound
        // to the given activity.
        NativeAdViewModel(
            activity = activity,
            ad = ad,
            mediaViewModel = mediaViewModel,
            adTracker = createNativeAdTracker(diagnosticReporter),
            externalLinkNavigator = ExternalLinkNavigatorImpl(activity),
            inAppBrowserLauncher = inAppBrowserLauncher,
            diagnosticReporter = diagnosticReporter,
        )
    }

    /** Measurement of a native image through a native display session. */
    private fun imageMeasurementController(
        provider: OmidNativeSessionProvider,
        verificationResources: List<AdMeasurementVerificationResource>,
    ) = object : AdMeasurementController {
        // A failure while creating the session is discarded. The other calls below are forwarded
        // without such handling.
        override fun createAdSession(sceneType: String) {
            runCatching { provider.createNativeAdSession(verificationResources) }
        }

        override fun startAdSession(sceneType: String) = provider.startSession()
        override fun registerAdSessionView(view: android.view.View) = provider.registerAdSessionView(view)
        override fun trackImpression() = provider.trackImpression()
        // Clicks on a native image produce no measurement call.
        override fun trackAdClick() = Unit
        override fun trackAdLoad() = provider.trackAdLoad()
        override fun stopSession() = provider.stopSession()
    }
}
