/*
 * Renders a native ad's media area in Compose, choosing a video or image layout from the runtime
 * type of the media view model. Both layouts fill their parent, send taps to onClicked, and lay an
 * AdTrackingView over the media so attach, visible-percent and detach events reach the view model.
 * State flows in from uiState, and load, playback and mute events flow back to the same view
 * model.
 */
package io.adn.sdk.internal.ui.nativead.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.adn.sdk.internal.ui.common.design.compose.AdTrackingView
import io.adn.sdk.internal.ui.common.design.compose.AdVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.message

@Composable
internal fun NativeAdMediaContent(viewModel: NativeMediaViewModel, onClicked: () -> Unit) {
    // Any other NativeMediaViewModel subtype matches neither branch, so nothing is drawn.
    if (viewModel is NativeVideoMediaViewModel) {
        VideoContent(viewModel, onClicked)
    } else if (viewModel is NativeImageMediaViewModel) {
        ImageContent(viewModel, onClicked)
    }
}

@Composable
private fun ImageContent(model: NativeImageMediaViewModel, onClicked: () -> Unit) {
    // collectAsState recomposes this function whenever uiState emits, so the image request below
    // always reflects the latest state.data.
    val state by model.uiState.collectAsState()

    val visibilityTracker = model.visibilityTracker
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClicked),
        contentAlignment = Alignment.TopStart
    ) {
        val context = LocalContext.current
        // The request is rebuilt on every recomposition. Coil reports the result back to the view
        // model: success to onImageRendered, failure to onError. Crop fills the box and clips any
        // overflow.
        val request = ImageRequest.Builder(context)
            .data(state.data)
            .build()

        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize(),
            onSuccess = { model.onImageRendered() },
            onError = { model.onError(it.message()) },
            contentScale = ContentScale.Crop
        )
        // Declared after the image, so it is drawn on top of it. matchParentSize sizes it to the
        // Box, so visibility is measured over exactly the media area.
        AdTrackingView(
            state.uuid,
            modifier = Modifier.matchParentSize(),
            visibilityTracker = visibilityTracker,
            onViewAttached = { model.onViewAttached(it) },
            onVisiblePercentChanged = { model.onViewVisiblePercentChanged(it) },
            onViewDetached = { model.onViewDetached() }
        )
    }
}

@Composable
private fun VideoContent(model: NativeVideoMediaViewModel, onClicked: () -> Unit) {
    val context = LocalContext.current
    val state by model.uiState.collectAsState()

    val visibilityTracker = model.visibilityTracker
    val playerSource = state.playerSource
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClicked),
        contentAlignment = Alignment.TopStart
    ) {
        // With no player source, no player is created, but the tracking overlay and the mute
        // button still render.
        if (playerSource != null) {
            AdVideoPlayer(
                modifier = Modifier
                    .matchParentSize(),
                uuid = state.uuid,
                playerFactory = { model.createVideoPlayer(
                    context,
                    playerSource,
                    state.playerEngine,
                    state.scaleMode,
                    state.playbackPosition,
                    state.isMuted,
                    state.playAutomatically,
                    { model.onVideoRendered() },
                    { model.onPlaybackStateChange(it) },
                    { model.onPlayerProgress(it) },
                    { model.onPlayerBufferingUpdate(it) },
                    { model.onError(it) }
                ) },
                playAutomatically = state.playAutomatically,
                isMute = state.isMuted,
                releaseOnStop = state.releaseOnDispose
            )
        }
        AdTrackingView(
            state.uuid,
            modifier = Modifier.matchParentSize(),
            visibilityTracker = visibilityTracker,
            onViewAttached = { model.onViewAttached(it) },
            onVisiblePercentChanged = { model.onViewVisiblePercentChanged(it) },
            onViewDetached = { model.onViewDetached() }
        )
        // Composed last, so it draws above the player and the tracking view, at the bottom-left
        // with a 16dp inset. Its shown state follows state.isMuted, and toggles go to
        // onMuteToggle.
        if (state.showMute) {
            MuteButton(
                visible = true,
                isMuted = state.isMuted,
                setMute = { model.onMuteToggle(it) },
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp),
                size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
                color = UIConstants.NATIVE_ICON_BUTTON_COLOR
            )
        }
    }
}
