/*
 * Renders a fullscreen ad as two stacked scene layers, both driven by the view model's uiState
 * flow. The active layer cross-fades between scenes by index and can be blurred. The overlay layer
 * is drawn on top without animation. Both layers turn an index into a scene view model through
 * sceneViewModelAt, so a null or out-of-range index draws nothing. Each scene on screen ties its
 * foreground and background callbacks to the host lifecycle for as long as it stays in
 * composition.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.fullscreen.model.OverlayMode
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.utils.noClickable

@Composable
internal fun FullscreenAdScreen(
    viewModel: FullscreenAdViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the screen on every uiState emission, so changes to the scene
    // index, overlay mode and colour reach both layers.
    val state by viewModel.uiState.collectAsState()

    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(state.backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // Declared before the overlay, so the Box draws it underneath; with OverlayMode.Blurred
        // only this layer is blurred and the overlay stays sharp.
        ActiveSceneLayer(
            model = viewModel,
            sceneIndex = state.sceneIndex,
            mode = state.overlayMode,
            backgroundColor = state.backgroundColor,
        )
        OverlaySceneLayer(
            model = viewModel,
            sceneIndex = state.overlayIndex,
        )
    }
}

@Composable
private fun SceneContent(
    model: FullscreenSceneViewModel,
    modifier: Modifier,
) {
    // Pause and resume the scene together with the host lifecycle.
    val onForeground = remember(model) { { model.onAppForeground() } }
    // Keying remember on model keeps the same lambda instances across recompositions, so the
    // lifecycle observer gets stable callbacks until the scene model changes.
    val onBackground = remember(model) { { model.onAppBackground() } }
    ObserveLifecycle(
        onResume = onForeground,
        onPause = onBackground,
    ) {}

    Box(
        modifier = modifier.noClickable(),
        contentAlignment = Alignment.TopStart,
    ) {
        when (model) {
            is FullscreenHtmlSceneViewModel -> FullscreenAdHtmlScreen(model)
            is FullscreenImageSceneViewModel -> FullscreenAdImageScreen(model)
            is FullscreenVideoSceneViewModel -> FullscreenAdVideoScreen(model)
        }
    }
}

@Composable
private fun ActiveSceneLayer(
    model: FullscreenAdViewModel,
    sceneIndex: Int?,
    mode: OverlayMode,
    backgroundColor: Color,
) {
    // The index is the animated state, so changing sceneIndex fades the old scene out and the new
    // one in at the same time over 1000 ms; moving to null fades the old scene out to an empty
    // layer.
    AnimatedContent(
        modifier =
            Modifier.fillMaxSize().then(
                if (mode == OverlayMode.Blurred) Modifier.blur(12.dp) else Modifier,
            ),
        targetState = sceneIndex,
        transitionSpec = {
            fadeIn(
                animationSpec = tween(durationMillis = 1000),
            ) togetherWith
                fadeOut(
                    animationSpec = tween(durationMillis = 1000),
                )
        },
        label = "",
    ) { targetIndex ->
        sceneViewModelAt(model, targetIndex)?.let { sceneModel ->
            SceneContent(
                model = sceneModel,
                modifier = Modifier.fillMaxSize().background(backgroundColor),
            )
        }
    }
}

@Composable
private fun OverlaySceneLayer(
    model: FullscreenAdViewModel,
    sceneIndex: Int?,
) {
    // No background is applied here, so the active layer shows through wherever the overlay scene
    // does not paint.
    sceneViewModelAt(model, sceneIndex)?.let { sceneModel ->
        SceneContent(
            model = sceneModel,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

private fun sceneViewModelAt(
    model: FullscreenAdViewModel,
    sceneIndex: Int?,
): FullscreenSceneViewModel? {
    // getOrNull yields null for a negative or too-large index, so with three scenes an index of 3
    // draws nothing instead of throwing.
    return sceneIndex?.let(model.sceneViewModels::getOrNull)
}
