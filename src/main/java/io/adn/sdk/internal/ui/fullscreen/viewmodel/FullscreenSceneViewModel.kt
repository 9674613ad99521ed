package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** One scene of a fullscreen ad, as the ad view model and the scene screens drive it. */
internal interface FullscreenSceneViewModel : Destroyable {
    val scene: FullscreenAdScene
    val closeCountdown: LifecycleCountdown
    val sceneCloseMetrics: SceneCloseMetrics?

    suspend fun loadScene(activity: Activity)
    suspend fun start(activity: Activity) = loadScene(activity)
    suspend fun onLoadSceneSuccess(asset: SceneAsset)
    fun renderingState(): RenderingState
    fun onShow()
    fun onDisplayed()
    fun onError(error: String)
    fun onError(error: AdException)
    fun isAdClicked(): Boolean
    fun onSceneSkipped()
    fun onPeerSceneClicked()
    fun onPrivacyPolicyClicked()
    fun onAppBackground()
    fun onAppForeground()
    fun hideAdControls()
    fun hideBubbleOverlay()
    fun trackBufferingPosition(positionSec: Double)
    fun trackUserInteraction(type: UserInteractionType)
    fun trackPlayableAnalyticsEvent(event: PlayableAnalyticsEvent, receivedAtMs: Long)
    fun onClickThrough(element: AdnClickElement, clickPosition: ClickPosition? = null, isUserInitiated: Boolean = true)
    fun onClose(autoClose: Boolean)
    fun setListener(listener: FullscreenSceneListener)
}

internal interface FullscreenSceneListener {
    fun onSceneDisplayed(scene: FullscreenAdScene)
    fun onPrivacyPolicyClicked()
    fun onSceneClicked(scene: FullscreenAdScene, clickData: ClickData)
    fun onSceneError(scene: FullscreenAdScene, exception: AdException)
    fun onSceneClose(scene: FullscreenAdScene)
}

internal fun <T : AdAssetUiState> updateAdControlsVisibility(state: MutableStateFlow<FullscreenAdSceneUiState<T>>, visible: Boolean) =
    state.update { it.copy(areControlsVisible = visible) }

internal fun <T : AdAssetUiState> updateBubbleOverlayState(state: MutableStateFlow<FullscreenAdSceneUiState<T>>, overlay: BubbleOverlayState) =
    state.update { it.copy(bubbleOverlayState = overlay) }

internal fun <T : AdAssetUiState> updateCloseClickableRatio(state: MutableStateFlow<FullscreenAdSceneUiState<T>>, ratio: Float) =
    state.update { it.copy(closeClickableRatio = ratio) }

internal fun <T : AdAssetUiState> updatePromotedApp(state: MutableStateFlow<FullscreenAdSceneUiState<T>>, icon: FileResource.Local) =
    state.update { it.copy(promotedApp = it.promotedApp?.copy(iconUrl = icon.filePath)) }

/** Puts a loaded scene asset into the matching asset state. */
@Suppress("UNCHECKED_CAST")
internal fun <T : AdAssetUiState> updateAsset(state: MutableStateFlow<FullscreenAdSceneUiState<T>>, asset: SceneAsset) =
    state.update { current ->
        val updated: AdAssetUiState = when (val ui = current.asset as AdAssetUiState) {
            is AdAssetUiState.Image -> if (asset is SceneAsset.Image) ui.copy(filePath = asset.resource.filePath) else ui
            is AdAssetUiState.Video -> if (asset is SceneAsset.Video) ui.copy(playerSource = asset.resource.toPlayerSource()) else ui
            is AdAssetUiState.Html -> if (asset is SceneAsset.Html) ui.copy(controller = asset.controller) else ui
        }
        current.copy(asset = updated as T)
    }

private fun FileResource.toPlayerSource(): PlayerSource = when (this) {
    is FileResource.Local -> PlayerSource.Local(filePath)
    is FileResource.Streaming -> PlayerSource.Streaming(url)
}
