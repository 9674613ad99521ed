/*
 * Loads an HTML scene's asset through the use case, hands it to its MRAID controller and publishes
 * the outcome into the shared scene UI state flow. All other scene behavior is delegated to the
 * wrapped scene view model. loadScene shows the loading card, then loads a file or content, or
 * skips loading when the asset is preloaded. On success it notifies the wrapped controller, passes
 * the asset to updateAsset, hides the card and then prepares the controller for display. On
 * failure the error becomes an ad exception, which is logged and reported. destroy releases the
 * MRAID controller before the delegate.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel responsible on managing state of all HTML based scene assets.
 */
internal class FullscreenHtmlSceneViewModel(
    private val htmlScene: FullscreenAdScene.Html,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val sceneController: FullscreenSceneViewModel,
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState<AdAssetUiState.Html>>,
) : FullscreenSceneViewModel by sceneController {
    val uiState: StateFlow<FullscreenAdSceneUiState<AdAssetUiState.Html>> = sceneUiState.asStateFlow()

    /**
     * Kept so destroy can release it. loadAsset sets it before any loading, so it is released even
     * when loading fails.
     */
    private var assetController: MraidController? = null

    override suspend fun loadScene(activity: Activity) {
        updateLoadingState(true)

        prepareAssetsUseCase
            .loadSceneAsset(activity, htmlScene)
            .onSuccess { model ->
                if (model is SceneAsset.Html) {
                    loadAsset(activity, model)
                }
            }.onFailure { throwable ->
                onLoadSceneFailure(throwable)
            }
    }

    override fun destroy() {
        assetController?.destroy()
        assetController = null
        sceneController.destroy()
    }

    private suspend fun loadAsset(
        activity: Activity,
        asset: SceneAsset.Html,
    ) {
        val controller = asset.controller
        assetController = controller

        val result =
            if (asset.isPreloaded) {
                // Preloaded assets skip loading and go straight to the success path.
                Result.success(Unit)
            } else {
                when (asset) {
                    is SceneAsset.Html.FileBased -> controller.loadFile(activity, asset.resource.filePath)
                    is SceneAsset.Html.ContentBased -> controller.loadContent(activity, asset.content)
                }
            }

        result
            .onSuccess {
                // The scene state is updated before prepareForDisplay is called on the controller.
                onLoadSceneSuccess(asset)
                controller.prepareForDisplay()
            }.onFailure { throwable ->
                onLoadSceneFailure(throwable)
            }
    }

    private suspend fun onLoadSceneFailure(throwable: Throwable) {
        val error = throwable.toAdException()
        Logger.e("FullscreenHtmlSceneViewModel", error)
        sceneController.onError(error)
        updateLoadingState(false)
    }

    override suspend fun onLoadSceneSuccess(asset: SceneAsset) {
        sceneController.onLoadSceneSuccess(asset)
        // The cast throws for any non-HTML asset; loadAsset only ever passes SceneAsset.Html here.
        updateAsset(sceneUiState, asset as SceneAsset.Html)
        updateLoadingState(false)
    }

    private suspend fun updateLoadingState(visible: Boolean) {
        // With the loading card disabled, loadingVisible is never changed.
        if (!htmlScene.config.loadingCardEnabled) return
        // Hiding suspends the caller for 600 ms, so the success and failure paths return only
        // after the delay. Showing the card happens at once.
        if (!visible) delay(600L)
        sceneUiState.update { it.copy(loadingVisible = visible) }
    }
}
