/*
 * Renders a full-screen image ad from the view model's state and sends load results and taps back
 * to that view model. The image loads from the asset's file path, cropped to fill the screen;
 * success reports display and failure reports the error message. A transparent overlay turns taps
 * into tracking and, when allowed, a click-through, and the scene controls sit on top.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.internal.ui.utils.message
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdImageScreen(
    viewModel: FullscreenImageSceneViewModel,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()
    // The asset must be an image; any other asset type makes this cast throw.
    val asset = state.asset as AdAssetUiState.Image

    Box(modifier.fillMaxSize()) {
        // With a null path no image is drawn, so neither onDisplayed nor onError fires here.
        asset.filePath?.let { path ->
            AsyncImage(
                model = path,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onSuccess = { viewModel.onDisplayed() },
                onError = { viewModel.onError(it.message()) },
            )
        }

        Box(
            Modifier
                .matchParentSize()
                .clickWithCoordinates(
                    clickElement = AdnClickElement.MainMedia,
                ) { element, x, y ->
                    viewModel.trackUserInteraction(UserInteractionType.Touch)
                    // Every tap is tracked as a touch, but a click-through with the tap
                    // coordinates only happens when redirection is enabled.
                    if (asset.isRedirectionEnabled) {
                        viewModel.onClickThrough(
                            element,
                            ClickPosition(x, y),
                            true,
                        )
                    }
                },
        )
        // Drawn last, so the controls sit above the click overlay and receive their own taps.
        FullscreenAdSceneControls(model = viewModel, state = state)
    }
}
