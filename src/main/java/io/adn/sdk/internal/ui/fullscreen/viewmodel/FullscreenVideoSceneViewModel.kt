/*
 * Runs one fullscreen video ad scene: it builds the player through the factory, and the player's
 * callbacks come back into its handlers. Those handlers send events to the optional tracker and
 * write mute, pause position and progress into the shared UI state, which callers read through
 * uiState. Closing, click state and buffering tracking come from the delegated sceneController.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnMediaScaleMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The caller supplies sceneUiState, so anyone else holding that flow sees the same updates.
 */
internal class FullscreenVideoSceneViewModel(
  private val videoScene: FullscreenAdScene.Video,
  private val videoPlayerFactory: AdVideoPlayerFactory,
  private val videoTracker: AdVideoTracker?,
  private val sceneController: FullscreenSceneViewModel,
  private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState<AdAssetUiState.Video>>,
) : FullscreenSceneViewModel by sceneController {
  /**
   * The scene may close itself after a click even when auto-close is off; for example, clicked
   * with autoCloseEnabled false still gives true.
   */
  private fun canAutoClose(): Boolean {
    return isAdClicked() || videoScene.config.autoCloseEnabled
  }

  fun onMuteToggle(isMuted: Boolean) {
    videoTracker?.trackMuteState(isMuted)
    // Without a tracker, only the UI state changes.
    sceneUiState.update {
      it.copy(asset = it.asset.copy(isMuted = isMuted))
    }
  }

  fun onPlaybackStateChange(state: VideoState) {
    // Only a Paused state writes positionMs; other states leave the last stored position as it is.
    if (state is VideoState.Paused) {
      sceneUiState.update {
        it.copy(asset = it.asset.copy(positionMs = state.positionMs))
      }
    }

    // Onclose comes from the delegated controller, so a finished video closes the scene only when
    // canAutoClose allows it.
    if (state == VideoState.Finished && canAutoClose()) {
      onClose(true)
    }
  }

  fun onPlayerBufferingUpdate(positionSec: Double) {
    // This class does not define trackBufferingPosition, so the call goes to sceneController.
    trackBufferingPosition(positionSec)
  }

  fun onPlayerProgress(progress: PlaybackProgress) {
    videoTracker?.trackProgress(progress)
    sceneUiState.update {
      it.copy(asset = it.asset.copy(progress = progress))
    }
  }

  fun createVideoPlayer(
    source: PlayerSource,
    initialPlaybackPosition: Long,
    initialMuteState: Boolean,
    initialPlaybackState: Boolean,
    onFirstFrameRendered: () -> Unit,
    onPlayerStateChanged: (VideoState) -> Unit,
    onProgressChanged: (PlaybackProgress) -> Unit,
    onBufferingUpdate: (Double) -> Unit,
    onError: (String) -> Unit,
  ): AdVideoPlayer {
    // Looping is off, so playback can reach Finished and trigger auto-close; scale mode is always
    // Fit and audio focus is not requested.
    return videoPlayerFactory.createVideoPlayer(
      source = source,
      startPositionMs = initialPlaybackPosition,
      isInitiallyMuted = initialMuteState,
      isInitiallyPlaying = initialPlaybackState,
      isLooping = false,
      scaleMode = AdnMediaScaleMode.Fit,
      isAudioFocusEnabled = false,
      onFirstFrameRendered = onFirstFrameRendered,
      onPlaybackStateChanged = onPlayerStateChanged,
      onBufferingChanged = onBufferingUpdate,
      onProgressChanged = onProgressChanged,
      onError = onError,
    )
  }

  /**
   * This is a read-only view of sceneUiState, so the handlers above remain the only writers here.
   */
  val uiState: StateFlow<FullscreenAdSceneUiState<AdAssetUiState.Video>> = sceneUiState.asStateFlow()
}
