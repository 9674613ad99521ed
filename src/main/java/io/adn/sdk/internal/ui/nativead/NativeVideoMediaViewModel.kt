package io.adn.sdk.internal.ui.nativead

import android.content.Context
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.VideoAdTracking
import io.adn.sdk.internal.ui.common.design.view.SimplifiedVideoView
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import io.adn.sdk.publisher.AdnMediaScaleMode
import io.adn.sdk.publisher.AdnNativeMediaOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

internal enum class PlayerEngine {
    ExoPlayer,
    MediaPlayer,
}

internal data class NativeVideoUiState(
    val uuid: String = randomUUID(),
    val playerSource: PlayerSource?,
    val playerEngine: PlayerEngine,
    val scaleMode: AdnMediaScaleMode = AdnMediaScaleMode.Fit,
    val playbackPosition: Long = 0,
    val isMuted: Boolean,
    val playAutomatically: Boolean = true,
    val releaseOnDispose: Boolean = true,
    val showMute: Boolean = true,
)

/**
 * The main video of a native ad: a cached file plays on the platform player, a stream on
 * ExoPlayer; the impression needs the first frame and a visible view.
 */
internal class NativeVideoMediaViewModel(
    asset: NativeAdAsset.Media.Video,
    private val videoPlayerFactory: AdVideoPlayerFactory,
    private val adMeasurementController: AdMeasurementController,
    private val videoTracker: AdVideoTracker?,
    diagnosticReporter: DiagnosticReporter,
    isMuted: Boolean,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker(),
) : NativeMediaViewModel(asset, visibilityTracker, adMeasurementController, diagnosticReporter) {
    private val _uiState = MutableStateFlow(
        when (val resource = asset.resource) {
            is FileResource.Local -> NativeVideoUiState(playerSource = PlayerSource.Local(resource.filePath), playerEngine = PlayerEngine.MediaPlayer, isMuted = isMuted)
            else -> NativeVideoUiState(playerSource = PlayerSource.Streaming(asset.url), playerEngine = PlayerEngine.ExoPlayer, isMuted = isMuted)
        },
    )
    val uiState: StateFlow<NativeVideoUiState> = _uiState
    private var player: AdVideoPlayer? = null
    private var visiblePercent = 0f

    fun createVideoPlayer(
        context: Context,
        source: PlayerSource,
        engine: PlayerEngine,
        scaleMode: AdnMediaScaleMode,
        position: Long,
        muted: Boolean,
        autoplay: Boolean,
        onRendered: () -> Unit,
        onState: (VideoState) -> Unit,
        onProgress: (PlaybackProgress) -> Unit,
        onBuffering: (Double) -> Unit,
        onError: (String) -> Unit,
    ): AdVideoPlayer = (
        if (engine == PlayerEngine.MediaPlayer && source is PlayerSource.Local) {
            SimplifiedVideoView(context, source.filePath, position, muted, autoplay, false, scaleMode, onRendered, onState, onProgress, onError)
        } else {
            videoPlayerFactory.createVideoPlayer(
                source, position, muted, autoplay, false, scaleMode, false, onRendered, onState, onBuffering, onProgress, onError,
            )
        }
        ).also { player = it }

    override fun applyMediaOptions(options: AdnNativeMediaOptions) {
        _uiState.update { it.copy(scaleMode = options.scaleMode) }
    }

    override fun onViewVisiblePercentChanged(visiblePercent: Float) {
        super.onViewVisiblePercentChanged(visiblePercent)
        this.visiblePercent = visiblePercent
        if (renderingState is RenderingState.Success && visiblePercent > 0.01f) notifyMediaRendered()
    }

    fun onVideoRendered() {
        renderingState = RenderingState.Success
        if (visiblePercent > 0.01f) notifyMediaRendered()
    }

    fun onPlaybackStateChange(state: VideoState) {
        val playing = state == VideoState.Playing
        videoTracker?.trackPlaybackState(playing)
        (adMeasurementController as? VideoAdTracking)?.trackPlaybackStateChange(playing)
        if (state is VideoState.Paused) _uiState.update { it.copy(playbackPosition = state.positionMs) }
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        videoTracker?.trackProgress(progress)
        (adMeasurementController as? VideoAdTracking)?.trackPlaybackProgress(progress)
    }

    fun onPlayerBufferingUpdate(positionSec: Double) {
        diagnosticAdShow.updateBufferingPosition(positionSec)
    }

    fun onMuteToggle(isMuted: Boolean) {
        player?.setMute(isMuted)
        videoTracker?.trackMuteState(isMuted)
        (adMeasurementController as? VideoAdTracking)?.trackMute(isMuted)
        _uiState.update { it.copy(isMuted = isMuted) }
    }

    fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun destroy() {
        releasePlayer()
        super.destroy()
    }
}
