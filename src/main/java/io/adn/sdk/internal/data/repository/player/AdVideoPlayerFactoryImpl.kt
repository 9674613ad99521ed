/*
 * Builds ad video players backed by AdExoPlayerImpl. The caller's start values and its state,
 * error and first-frame callbacks are packed into an AdVideoPlayerConfig. The progress and
 * buffering callbacks are each wrapped in a tracker created for that player. The player and view
 * factories given to this class are shared by every player it creates.
 */
package io.adn.sdk.internal.data.repository.player

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.publisher.AdnMediaScaleMode

/** ExoPlayer-backed ad video players. */
internal class AdVideoPlayerFactoryImpl(
    private val playerFactory: PlayerFactory,
    private val playerViewFactory: PlayerViewFactory,
) : AdVideoPlayerFactory {
    /**
     * Every player gets a texture-backed surface, because useTextureSurface is fixed to true. Each
     * also gets its own ProgressTracker and PlayerBufferingTracker, so no tracker is shared
     * between players.
     */
    override fun createVideoPlayer(
        source: PlayerSource,
        startPositionMs: Long,
        isInitiallyMuted: Boolean,
        isInitiallyPlaying: Boolean,
        isLooping: Boolean,
        scaleMode: AdnMediaScaleMode,
        isAudioFocusEnabled: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlaybackStateChanged: (VideoState) -> Unit,
        onBufferingChanged: (Double) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onError: (String) -> Unit,
    ): AdVideoPlayer = AdExoPlayerImpl(
        config = AdVideoPlayerConfig(
            source = source,
            initialPlaybackPosition = startPositionMs,
            loopPlayback = isLooping,
            initialPlaybackState = isInitiallyPlaying,
            initialMuteState = isInitiallyMuted,
            scaleMode = scaleMode,
            useTextureSurface = true,
            onError = onError,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlaybackStateChanged,
        ),
        playerFactory = playerFactory,
        playerViewFactory = playerViewFactory,
        progressTracker = ProgressTracker(onProgressChanged),
        bufferingTracker = PlayerBufferingTracker(onBufferingChanged),
    )
}
