/*
 * Runs a fullscreen ad made of an ordered list of scene view models. When the activity is created
 * it starts every scene and listens for each scene's display, click, error and close callbacks,
 * then moves through the list by scene index. Closing a scene shows the next rendered scene,
 * either replacing it through sceneIndex or layering over it through overlayIndex, and skips
 * scenes that did not render; closing the last scene dismisses the ad. Results go out as
 * FullscreenAdEvent values on adEvent and as FullscreenAdUiState on uiState. A diagnostic record
 * opened in show is closed once, on dismissal.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.common.utils.OnceExecutor
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.DismissOrigin
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.internal.ui.fullscreen.mapper.buildSceneCloseMacros
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenActivityConfig
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdLifecycleEvent
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdUiState
import io.adn.sdk.internal.ui.fullscreen.model.OverlayMode
import io.adn.sdk.internal.ui.fullscreen.model.overlayMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class FullscreenAdViewModel(
    private val ad: FullscreenAdEntity,
    val sceneViewModels: List<FullscreenSceneViewModel>,
    private val linkNavigator: ExternalLinkNavigator,
    private val diagnosticReporter: DiagnosticReporter,
    private val adTracker: FullscreenAdTracker,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenSceneListener, Destroyable {
    /**
     * The diagnostic record passed to reportStart, reportSuccess and reportFailure, and given the
     * close origin at dismissal.
     */
    private val diagnosticAdShow = DiagnosticEventBuilder.FullscreenAdShow(ad)
    /**
     * Keyed by scene index, so a second error from the same scene replaces the first and does not
     * raise the failure count.
     */
    private val failedScenes = HashMap<Int, AdException>()
    private val lifecycleExecutor = OnceExecutor<FullscreenAdLifecycleEvent>()

    private val _adEvent: MutableSharedFlow<FullscreenAdEvent> = MutableSharedFlow()
    val adEvent: Flow<FullscreenAdEvent> = _adEvent

    private val _uiState = MutableStateFlow(FullscreenAdUiState())
    val uiState: StateFlow<FullscreenAdUiState> = _uiState.asStateFlow()

    /**
     * The shared flow has no replay or buffer, so emit suspends until current collectors take the
     * event, and an event sent while nothing is collecting is lost.
     */
    private fun emitAdEvent(event: FullscreenAdEvent): Job = scope.launch { _adEvent.emit(event) }

    /**
     * Starts showing the ad from the given [activity].
     */
    fun show(activity: Activity) {
        // Both diagnostic calls run before the show work is launched, so the start is recorded
        // even if that coroutine never runs.
        diagnosticReporter.updateShowStartedDate()
        diagnosticReporter.reportStart(diagnosticAdShow)
        scope.launch {
            FullscreenAdActivity.launch(
                activity = activity,
                controller = this@FullscreenAdViewModel,
                config = FullscreenActivityConfig(null, ad.keepScreenOn, ad.adRestoreEnabled),
            )
        }
    }

    fun onActivityCreated(activity: Activity) {
        // Runs under the Shown key, so creating the activity again goes through the same guard.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Shown) {
            sceneViewModels.forEach { viewModel ->
                viewModel.setListener(listener = this)

                // Each start runs in its own coroutine, so a suspending start does not hold back
                // the other scenes, and the first scene's onShow does not wait for any of them.
                scope.launch {
                    viewModel.start(activity)
                }
            }

            sceneViewModels.firstOrNull()?.onShow()
        }
    }

    fun onActivityDestroyed() {
        onAdDismiss(origin = DismissOrigin.System)
    }

    // region FullscreenSceneListener

    override fun onSceneDisplayed(scene: FullscreenAdScene) {
        // The Impression event is sent only when trackImpression returns true, so it depends on
        // the tracker's result and not on how many scenes are displayed.
        if (adTracker.trackImpression(trackers = ad.impressionTrackers)) {
            emitAdEvent(FullscreenAdEvent.Impression)
        }
    }

    override fun onPrivacyPolicyClicked() {
        linkNavigator.open("https://www.ad-network.example/privacy")
    }

    override fun onSceneClicked(
        scene: FullscreenAdScene,
        clickData: ClickData,
    ) {
        handleClick(link = scene.link, clickData)
        notifyNextScenesOfAdClick(sceneIndex = scene.index)
    }

    private fun handleClick(
        link: AdLink.Fullscreen,
        clickData: ClickData,
    ) {
        trackClick(link, clickData)
        openUrl(link)
        emitClickThroughEvent()
    }

    private fun trackClick(
        link: AdLink.Fullscreen,
        clickData: ClickData,
    ) {
        adTracker.trackClick(adLink = link, clickData)
    }

    private fun openUrl(link: AdLink) {
        link.url?.let { linkNavigator.open(it) }
    }

    private fun emitClickThroughEvent() {
        emitAdEvent(FullscreenAdEvent.ClickThrough)
    }

    override fun onSceneError(
        scene: FullscreenAdScene,
        exception: AdException,
    ) {
        failedScenes[scene.index] = exception
    }

    override fun onSceneClose(scene: FullscreenAdScene) {
        trackSceneCloseMetrics(scene)

        // Assumes the list position of each scene equals its scene.index. For example, closing
        // scene 2 of three scenes finds no scene at index 3 and dismisses the ad.
        val nextSceneViewModel = sceneViewModels.getOrNull(scene.index + 1)
        if (nextSceneViewModel == null) {
            onAdDismiss(origin = DismissOrigin.User)
            return
        }

        val currentSceneViewModel = sceneViewModels.getOrNull(scene.index)
        val overlayMode = nextSceneViewModel.overlayMode()

        // The next scene is shown before the current one is hidden or destroyed.
        transitionToNextScene(
            nextSceneViewModel = nextSceneViewModel,
            overlayMode = overlayMode,
        )

        finalizeCurrentScene(
            currentSceneViewModel = currentSceneViewModel,
            overlayMode = overlayMode,
        )
    }

    private fun trackSceneCloseMetrics(scene: FullscreenAdScene) {
        sceneViewModels.getOrNull(scene.index)?.sceneCloseMetrics?.let { metrics ->
            if (ad.sceneCloseTrackers.isNotEmpty()) {
                // Close trackers fire only when the scene reports metrics and the ad has at least
                // one close tracker.
                val macros = metrics.buildSceneCloseMacros()
                adTracker.trackSceneClose(trackers = ad.sceneCloseTrackers, macros = macros)
            }
        }
    }

    private fun transitionToNextScene(
        nextSceneViewModel: FullscreenSceneViewModel,
        overlayMode: OverlayMode?,
    ) {
        // Any state other than Success skips the scene. The skip calls onSceneClose for that
        // scene, which moves on to the next scene or dismisses the ad if the skipped scene was the
        // last.
        when (nextSceneViewModel.renderingState()) {
            is RenderingState.Success -> showScene(nextSceneViewModel, overlayMode)
            else -> skipUnreadyScene(nextSceneViewModel)
        }
    }

    private fun finalizeCurrentScene(
        currentSceneViewModel: FullscreenSceneViewModel?,
        overlayMode: OverlayMode?,
    ) {
        // Exceptions from hideAdControls or destroy are discarded, so a failing teardown does not
        // stop the transition.
        runCatching {
            currentSceneViewModel?.let { viewModel ->
                if (overlayMode != null) viewModel.hideAdControls() else viewModel.destroy()
            }
        }
    }

    private fun skipUnreadyScene(sceneViewModel: FullscreenSceneViewModel) {
        sceneViewModel.onSceneSkipped()
        onSceneClose(scene = sceneViewModel.scene)
    }

    private fun showScene(
        sceneViewModel: FullscreenSceneViewModel,
        overlayMode: OverlayMode?,
    ) {
        sceneViewModel.onShow()
        val idx = sceneViewModel.scene.index

        // Example: closing scene 0 when scene 1 has an overlay mode sets overlayIndex to 1 and
        // leaves sceneIndex at 0. Without an overlay mode, sceneIndex becomes 1.
        _uiState.update { state ->
            if (overlayMode != null) {
                state.copy(
                    overlayIndex = idx,
                    overlayMode = overlayMode,
                )
            } else {
                state.copy(sceneIndex = idx)
            }
        }
    }

    // endregion

    private fun onAdDismiss(origin: DismissOrigin) {
        // The user-close path and the activity-destroyed path share this Dismissed guard.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Dismissed) {
            diagnosticAdShow.updateCloseSourceProperty(origin)

            // The show counts as a success if at least one scene did not fail. For example, with
            // three scenes and two errors it succeeds, and with three errors it fails.
            if (failedScenes.size < ad.scenes.size) {
                diagnosticReporter.reportSuccess(diagnosticAdShow)
            } else {
                diagnosticReporter.reportFailure(
                    diagnosticEventBuilder = diagnosticAdShow,
                    exception = AdException(AdError.AdRenderingError),
                )
            }

            emitAdEvent(FullscreenAdEvent.Dismiss(origin))
        }
    }

    private fun notifyNextScenesOfAdClick(sceneIndex: Int) {
        // Example: a click on scene 1 of four scenes notifies scenes 2 and 3 only.
        sceneViewModels.forEachIndexed { index, sceneViewModel ->
            if (index > sceneIndex) {
                sceneViewModel.onPeerSceneClicked()
            }
        }
    }

    // region Destroyable

    override fun destroy() {
        // Destroys every scene; the coroutine scope is left unchanged.
        sceneViewModels.forEach { it.destroy() }
    }

    // endregion
}
