/*
 * Renders a fullscreen video ad scene from the view model's UI state by stacking a video player, a
 * tap-capturing layer, an optional mute button, an optional progress bar and the scene controls in
 * one box. Player callbacks go back into the view model. The local playing flag follows the latest
 * reported player state so the progress bar knows whether playback is running. Mute, progress and
 * autoplay are read from the collected state on each recomposition.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.AdVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.common.design.compose.VideoProgressBar
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdVideoScreen(
    viewModel: FullscreenVideoSceneViewModel,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()
    // The state must hold a video asset here, because any other asset type makes this cast throw.
    val asset = state.asset as AdAssetUiState.Video
    val config = asset.config
    // Starts false and changes only through the player callback, so the progress bar treats
    // playback as stopped until the player reports Playing.
    var playing by remember { mutableStateOf(false) }
    // Playback starts only when the asset auto-plays and no bubble overlay is showing. The same
    // flag is also passed to the player composable on every recomposition.
    val autoPlayOverlayHidden = asset.autoPlay && state.bubbleOverlayState is BubbleOverlayState.Hidden

    // Recreated for each new scene instance so the playing flag tracks the current player
    val onPlayerStateChange =
        remember(state.uuid) {
            { videoState: VideoState ->
                playing = videoState == VideoState.Playing
                // Every state is forwarded, not just Playing, so the view model sees each
                // transition the player reports.
                viewModel.onPlaybackStateChange(videoState)
            }
        }

    // Later children of this box are drawn above earlier ones, so the controls end up on top of
    // the media and the tap layer.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no player source, no player is created, but the tap layer, mute button, progress
        // bar and controls still render.
        asset.playerSource?.let { playerSource ->
            AdVideoPlayer(
                modifier = Modifier.matchParentSize(),
                uuid = state.uuid,
                playerFactory = {
                    viewModel.createVideoPlayer(
                        source = playerSource,
                        initialPlaybackPosition = asset.positionMs,
                        initialMuteState = asset.isMuted,
                        initialPlaybackState = autoPlayOverlayHidden,
                        onFirstFrameRendered = viewModel::onDisplayed,
                        onPlayerStateChanged = onPlayerStateChange,
                        onProgressChanged = viewModel::onPlayerProgress,
                        onBufferingUpdate = viewModel::onPlayerBufferingUpdate,
                        onError = viewModel::onError,
                    )
                },
                playAutomatically = autoPlayOverlayHidden,
                isMute = asset.isMuted,
                releaseOnStop = true,
            )
        }

        // Transparent layer that captures taps on the media
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .clickWithCoordinates(
                        clickElement = AdnClickElement.MainMedia,
                        onClicked =
                            remember(asset, viewModel) {
                                { element, x, y ->
                                    viewModel.trackUserInteraction(UserInteractionType.Touch)
                                    // A tap is always tracked as a touch, but it opens the
                                    // click-through only when redirection is enabled for this
                                    // asset.
                                    if (asset.isRedirectionEnabled) {
                                        viewModel.onClickThrough(element, ClickPosition(x, y), true)
                                    }
                                }
                            },
                    ),
        )

        // The button is passed as always visible, so whether it appears depends only on this
        // config flag.
        if (config.muteConfig.enabled) {
            MuteButton(
                visible = true,
                isMuted = asset.isMuted,
                setMute = viewModel::onMuteToggle,
                modifier = Modifier.align(Alignment.TopStart),
            )
        }

        // The bar needs both a non-null progress and an enabled progress config; for example, a
        // null progress shows nothing even when the config enables it.
        asset.progress?.takeIf { config.progressConfig.enabled }?.let { playbackProgress ->
            VideoProgressBar(
                config = config.progressConfig,
                isPlaying = playing,
                progress = playbackProgress,
            )
        }
        // Placed last so the scene controls sit above every other layer and receive taps before
        // the media layer beneath them.
        FullscreenAdSceneControls(
            model = viewModel,
            state = state,
        )
    }
}
