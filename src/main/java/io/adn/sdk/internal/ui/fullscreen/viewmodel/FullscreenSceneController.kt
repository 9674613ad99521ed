/*
 * Drives one fullscreen ad scene. It loads the scene asset and the promoted-app icon into a shared
 * UI state flow and records whether rendering succeeded or failed. Shows, clicks, skips, app
 * background and foreground changes and closes are forwarded to a close-metrics collector, a
 * diagnostic reporter and an optional listener. Display, show, the first click and destroy each
 * run through lifecycleExecutor, keyed by lifecycle event. onClose reports the final rendering
 * state and then drops the listener, so later callbacks reach no listener until setListener is
 * called again.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.OnceExecutor
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToClickData
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdLifecycleEvent
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Generic over the asset UI state type, so the same controller can write into scene UI state flows
 * carrying different asset models.
 */
internal class FullscreenSceneController<T : AdAssetUiState>(
    override val scene: FullscreenAdScene,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState<T>>,
    sceneCloseMetrics: SceneCloseMetricsCollector,
    ) : FullscreenSceneViewModel {
    private val sceneCloseMetricsCollector = sceneCloseMetrics

    /**
     * Null before setListener and again after finalizeClose or destroy; every callback uses a safe
     * call, so events in those windows are simply not delivered.
     */
    private var sceneListener: FullscreenSceneListener? = null
    /**
     * Set by a GoToStore click-through and read in onAppForeground to close instead of hiding the
     * bubble overlay.
     */
    private var shouldCloseAfterStoreRedirect = false
    /**
     * Wall-clock millis of the first onShow; it stays null if a click arrives before the scene was
     * shown, and is passed into the click data.
     */
    private var showTime: Long? = null

    /**
     * The configured close delay is in seconds and is scaled to milliseconds with a one-second
     * tick, e.g. a delay of 5 gives a 5000 ms countdown.
     */
    override val closeCountdown = LifecycleCountdown(
        scene.config.closeConfig.delay * 1000L,
        1000L,
    )

    /**
     * Records which lifecycle events have already run, so gated blocks are skipped on repeat calls
     * and isAdClicked can ask whether a click happened.
     */
    private val lifecycleExecutor = OnceExecutor<FullscreenAdLifecycleEvent>()

    private val diagnosticSceneShow = DiagnosticEventBuilder.FullscreenSceneShow(scene)
    private val diagnosticSceneSkipped = DiagnosticEventBuilder.FullscreenSceneSkipped(scene)
    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(scene)

    override fun hideAdControls() {
        updateAdControlsVisibility(sceneUiState, false)
    }

    override fun hideBubbleOverlay() {
        updateBubbleOverlayState(sceneUiState, BubbleOverlayState.Hidden)
    }

    private fun showBubbleOverlay(position: ClickPosition) {
        updateBubbleOverlayState(sceneUiState, BubbleOverlayState.Visible(position))
    }

    /**
     * The scene asset is awaited first; the promoted-app icon is only requested after that call
     * returns, whether it succeeded or failed.
     */
    override suspend fun loadScene(activity: Activity) {
        loadSceneAssets(activity)
        loadPromotedAppAssets()
    }

    /**
     * Read once at construction, so config changes after creation do not switch the bubble overlay
     * on or off.
     */
    private val isBubbleOverlayEnabled = scene.config.bubbleOverlayConfig.enabled

    /**
     * Starts as Progress; reportRenderingState reports nothing while it is still in that state.
     */
    private var renderingState: RenderingState = RenderingState.Progress
    override fun renderingState(): RenderingState = renderingState

    override fun onDisplayed() {
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Displayed) {
            sceneListener?.onSceneDisplayed(scene)
        }
    }

    override fun onShow() {
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Shown) {
            showTime = System.currentTimeMillis()

            sceneCloseMetricsCollector.onSceneShow()
            diagnosticReporter.reportStart(diagnosticSceneShow)
        }
    }

    /**
     * Success stores the asset in the UI state. Failure is logged and converted to an AdException
     * for onError, which makes the scene closable right away.
     */
    suspend fun loadSceneAssets(activity: Activity?) {
        prepareAssetsUseCase
            .loadSceneAsset(activity, scene)
            .onSuccess { asset ->
                onLoadSceneSuccess(asset)
            }
            .onFailure { exception ->
                Logger.e("FullscreenSceneDelegate", exception)
                onError(exception.toAdException())
            }
    }

    override fun onError(error: String) = onError(AdException(AdError.AssetRenderingError, error))

    /**
     * On failure the close control becomes fully clickable and the countdown is reset to zero, so
     * the user is not held on a broken scene.
     */
    override fun onError(error: AdException) {
        renderingState = RenderingState.Failure(error)

        updateCloseClickableRatio(sceneUiState, 1f)
        closeCountdown.reset(0L)

        sceneListener?.onSceneError(scene, error)
    }

    override suspend fun onLoadSceneSuccess(asset: SceneAsset) {
        renderingState = RenderingState.Success

        updateAsset(sceneUiState, asset)
    }

    /**
     * Nothing changes when the scene has no promoted app or the icon cannot be loaded.
     */
    private fun loadPromotedAppAssets() {
        scene.promotedApp?.let { promotedApp ->
            val icon = prepareAssetsUseCase.loadPromotedAppAsset(promotedApp) ?: return@let
            updatePromotedApp(sceneUiState, icon)
        }
    }

    override fun isAdClicked(): Boolean = lifecycleExecutor.hasRun(FullscreenAdLifecycleEvent.Clicked)

    override fun onSceneSkipped() {
        sceneCloseMetricsCollector.onSceneSkipped()

        // The rendering state is applied inside the report callback, so it reflects the state at
        // the moment of the skip.
        diagnosticReporter.reportEvent(diagnosticSceneSkipped) {
            diagnosticSceneSkipped.updateRenderingState(renderingState)
        }
    }

    /**
     * A click on a peer scene only marks this scene clicked and makes its close control clickable;
     * no listener notification or metrics are sent.
     */
    override fun onPeerSceneClicked() {
        updateClickState()
    }

    override fun onPrivacyPolicyClicked() {
        sceneListener?.onPrivacyPolicyClicked()
    }

    override fun onAppBackground() {
        sceneCloseMetricsCollector.onAppBackground()
    }

    /**
     * After a store redirect, returning to the app closes the scene as a user close; otherwise it
     * only hides any open bubble overlay.
     */
    override fun onAppForeground() {
        sceneCloseMetricsCollector.onAppForeground()

        if (shouldCloseAfterStoreRedirect) {
            onClose(autoClose = false)
        } else {
            hideBubbleOverlay()
        }
    }

    override fun trackBufferingPosition(positionSec: Double) {
        diagnosticSceneShow.updateBufferingPosition(positionSec)
    }

    override fun trackUserInteraction(type: UserInteractionType) {
        sceneCloseMetricsCollector.onUserInteraction(type)
    }

    override fun trackPlayableAnalyticsEvent(event: PlayableAnalyticsEvent, receivedAtMs: Long) {
        sceneCloseMetricsCollector.trackPlayableAnalyticsEvent(event, receivedAtMs)
    }

    /**
     * A main-media tap with a known position may be used up by the bubble overlay. In that case no
     * click-through metrics, listener click or close-state change happen.
     */
    override fun onClickThrough(element: AdnClickElement, clickPosition: ClickPosition?, isUserInitiated: Boolean) {
        if (handleBubbleOverlayIfNeeded(element, clickPosition)) {
            return
        }

        sceneCloseMetricsCollector.onClickThrough(element)

        notifySceneClick(element, clickPosition, isUserInitiated)
        updateClickState()

        reportDiagnosticClick(element)
        handlePostClickBehavior(element)
    }

    /**
     * Returns true only when the overlay is enabled, the element is MainMedia and a position is
     * present; that tap is reported as a non-click-through diagnostic click.
     */
    private fun handleBubbleOverlayIfNeeded(clickElement: AdnClickElement, clickPosition: ClickPosition?): Boolean {
        if (!isBubbleOverlayEnabled) return false

        if (clickElement is AdnClickElement.MainMedia && clickPosition != null) {
            showBubbleOverlay(clickPosition)
            reportDiagnosticClick(clickElement, isClickthrough = false)
            return true
        }

        return false
    }

    /**
     * Only the first click, from any source, widens the close control to fully clickable.
     */
    private fun updateClickState() {
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Clicked) {
            updateCloseClickableRatio(sceneUiState, 1f)
        }
    }

    /**
     * isAutoClick is the inverse of isUserInitiated.
     */
    private fun notifySceneClick(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean,
    ) {
        val clickData = mapToClickData(
            sceneId = scene.id,
            sceneAnalyticsType = scene.creativeAnalyticsType(),
            clickedElement = element,
            clickPosition = clickPosition,
            isAutoClick = !isUserInitiated,
            showTimeMs = showTime,
        )

        sceneListener?.onSceneClicked(scene, clickData)
    }

    private fun reportDiagnosticClick(element: AdnClickElement, isClickthrough: Boolean = true) {
        diagnosticReporter.reportEvent(diagnosticAdClick) {
            diagnosticAdClick.updateProperties(element, isClickthrough)
        }
    }

    private fun handlePostClickBehavior(element: AdnClickElement) {
        // The scene is closed once the app returns to the foreground after a store redirect.
        if (element is AdnClickElement.GoToStore) {
            shouldCloseAfterStoreRedirect = true
        }
    }

    /**
     * Built anew from the collector on each read, so it reflects every event tracked so far.
     */
    override val sceneCloseMetrics: SceneCloseMetrics
        get() = sceneCloseMetricsCollector.buildMetrics()

    /**
     * The order of steps matters: metrics and the auto-close flag are recorded before the show
     * diagnostic is reported, and the listener is notified last, just before it is cleared.
     */
    override fun onClose(autoClose: Boolean) {
        trackClose(autoClose)
        reportRenderingState()
        finalizeClose()
    }

    private fun trackClose(autoClose: Boolean) {
        sceneCloseMetricsCollector.onSceneClose(autoClose)
        diagnosticSceneShow.updateAutoCloseProperty(autoClose)
    }

    /**
     * Progress falls through to the empty branch, so a scene closed before its asset settled sends
     * neither a success nor a failure.
     */
    private fun reportRenderingState() {
        when (val state = renderingState) {
            is RenderingState.Failure -> diagnosticReporter.reportFailure(
                diagnosticEventBuilder = diagnosticSceneShow,
                exception = state.exception,
            )

            is RenderingState.Success -> diagnosticReporter.reportSuccess(diagnosticSceneShow)
            else -> {}
        }
    }

    /**
     * Resetting the store-redirect flag prevents a later foreground event from triggering a second
     * close.
     */
    private fun finalizeClose() {
        sceneListener?.onSceneClose(scene)
        shouldCloseAfterStoreRedirect = false
        sceneListener = null
    }

    override fun setListener(listener: FullscreenSceneListener) {
        sceneListener = listener
    }

    /**
     * Gated like the other lifecycle events, so the listener is dropped and the scene assets are
     * cleared only on the first call.
     */
    override fun destroy() = lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Destroyed) {
        sceneListener = null
        prepareAssetsUseCase.clearSceneAssets(scene)
    }
}
