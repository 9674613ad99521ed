package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.adn.sdk.R
import io.adn.sdk.internal.ui.common.design.compose.AdHtmlWebView
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdHtmlScreen(
    viewModel: FullscreenHtmlSceneViewModel,
    modifier: Modifier = Modifier,
) {
    // Subscribes to the view model's state, so this screen recomposes whenever a new UI state is
    // emitted.
    val uiState = viewModel.uiState.collectAsState()
    // The screen requires an Html asset; any other asset type makes this cast throw
    // ClassCastException.
    val htmlAsset = uiState.value.asset as AdAssetUiState.Html
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Copying to a local val allows a smart cast to non-null, and the web view is composed
        // only once a controller exists.
        val controller = htmlAsset.controller
        if (controller != null) {
            // Web view callbacks are forwarded to the view model; a click with no element is
            // reported as MainMedia, and dismissal calls onClose with false.
            AdHtmlWebView(
                controller = controller,
                strategy = htmlAsset.config.redirectionStrategy,
                modifier = Modifier.fillMaxSize(),
                onDisplayed = { viewModel.onDisplayed() },
                onDismiss = { viewModel.onClose(false) },
                onClickThrough = { openExternally, element, position ->
                    viewModel.onClickThrough(element ?: AdnClickElement.MainMedia, position, openExternally)
                },
                onUserInteraction = { interaction -> viewModel.trackUserInteraction(interaction.type) },
                onPlayableAnalyticsEvent = { event, value ->
                    viewModel.trackPlayableAnalyticsEvent(event, value)
                },
            )
        }

        // Box children are drawn in order, so the loading overlay covers the web view while
        // loading.
        if (uiState.value.isLoading()) {
            FullscreenAdLoadingScreen(
                appIcon = uiState.value.promotedApp?.icon(),
                text = stringResource(R.string.adn__loading),
            )
        }

        // Composed last so the controls sit above both the web view and the loading overlay.
        FullscreenAdSceneControls(
            model = viewModel,
            state = uiState.value,
        )
    }
}
