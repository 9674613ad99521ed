package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

// Scene behaviour is delegated to the shared controller; this class only adds the image UI state.
internal class FullscreenImageSceneViewModel(
    private val sceneController: FullscreenSceneViewModel,
    val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState<AdAssetUiState.Image>>
) : FullscreenSceneViewModel by sceneController {
    /**
     * Read-only view for observers; updates go through sceneUiState, and both always expose the
     * same current value.
     */
    val uiState = sceneUiState.asStateFlow()
}
