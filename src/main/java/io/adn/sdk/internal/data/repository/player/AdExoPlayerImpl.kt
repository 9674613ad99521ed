/*
 * Wraps an ExoPlayer built by PlayerFactory and turns its listener callbacks into calls on the
 * config for errors, the first frame, play, pause and finish states. The player is created and the
 * listener attached during construction. After release() removes the listener, releases the player
 * and sets it to null, isDestroyed is true and every control does nothing. The listener keeps the
 * last playback state in playerState, so buffering checks and the Paused-or-Finished choice can
 * compare against it. It also keeps one-shot flags, so the first-frame and finish events run at
 * most once per instance, and progress tracking starts and stops with the playing state.
 */
package io.adn.sdk.internal.data.repository.player

import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoPlayer

internal class AdExoPlayerImpl(
    private val config: AdVideoPlayerConfig,
    private val playerFactory: PlayerFactory,
    private val playerViewFactory: PlayerViewFactory,
    private val progressTracker: ProgressTracker,
    private val bufferingTracker: PlayerBufferingTracker?
) : AdVideoPlayer {

    /**
     * Last state received in onPlaybackStateChanged, or null before the first callback; it serves
     * as the previous state for buffering checks and as the end marker in updatePlayerState.
     */
    private var playerState: Int? = null
    private var exoPlayer: ExoPlayer? = null

    // Listener
    private val exoPlayerListener = object : Player.Listener {
        // Never reset, so config.onFirstFrameRendered runs at most once for this player.
        private var firstFrameEventTriggered = false
        // Never reset, so with loopPlayback only the first repeat reaches trackFinish and the
        // Finished state; later loops are not reported through this path.
        private var playbackEndEventTriggered = false

        override fun onPlayerError(error: PlaybackException) {
            config.onError("VideoError: ${error.errorCodeName} - ${error.message}")
        }

        override fun onIsLoadingChanged(isLoading: Boolean) {
            handleLoadingStateChanged(isLoading)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            handlePlaybackStateChanged(playbackState)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            handlePlayingStateChanged(isPlaying)
        }

        override fun onRenderedFirstFrame() {
            handleFirstFrameRendered()
        }

        override fun onMediaItemTransition(
            mediaItem: MediaItem?,
            reason: Int
        ) {
            // A repeat transition marks the end of a playback pass
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
                // With REPEAT_MODE_ONE the player loops instead of entering STATE_ENDED, so this
                // transition is how a looping video reports completion.
                handlePlaybackEnded()
            }
        }

        private fun handleFirstFrameRendered() {
            if (firstFrameEventTriggered) return
            firstFrameEventTriggered = true

            config.onFirstFrameRendered()
        }

        private fun handleLoadingStateChanged(isLoading: Boolean) {
            // Each `?: return` leaves the whole method, so nothing is tracked when there is no
            // player, either because creation failed or because release() ran.
            bufferingTracker?.refreshBuffering(
                player = exoPlayer ?: return,
                currentState = exoPlayer?.playbackState ?: return,
                isLoading = isLoading,
            )
        }

        private fun handlePlaybackStateChanged(playbackState: Int) {
            val previousState = playerState
            val currentState = playbackState

            // Update the stored state before processing anything
            playerState = playbackState

            // Passing previousState lets the tracker tell a rebuffer after STATE_READY apart from
            // initial buffering. A null exoPlayer returns from the whole method and skips the end
            // check below.
            bufferingTracker?.refreshBuffering(
                player = exoPlayer ?: return,
                currentState = currentState,
                previousState = previousState,
            )

            if (currentState == Player.STATE_ENDED) {
                handlePlaybackEnded()
            }
        }

        private fun handlePlayingStateChanged(isPlaying: Boolean) {
            val player = exoPlayer ?: return

            updatePlayerState(isPlaying)
            toggleProgressTracking(isPlaying, player)
        }

        private fun handlePlaybackEnded() {

            if (playbackEndEventTriggered) return
            val player = exoPlayer ?: return
            // The flag is set only after the null check, so a call made without a player does not
            // use up the one-shot event.
            playbackEndEventTriggered = true

            // The following line is to make sure we track 100% completion
            progressTracker.trackFinish(player)
            config.onPlayerStateChanged(VideoState.Finished)
        }

        private fun updatePlayerState(isPlaying: Boolean) {
            config.onPlayerStateChanged(
                if (isPlaying) VideoState.Playing
                else {
                    // Example: a non-looping video plays to the end, so playerState is STATE_ENDED
                    // and isPlaying turns false; this reports Finished rather than Paused at the
                    // last position.
                    if (playerState != Player.STATE_ENDED) VideoState.Paused(playbackPosition)
                    else VideoState.Finished
                }
            )
        }

        private fun toggleProgressTracking(
            isPlaying: Boolean,
            player: ExoPlayer,
        ) {
            // The tracker is handed the live player so it can read the position while playing.
            if (isPlaying) progressTracker.startTracking(player)
            else progressTracker.stopTracking()
        }
    }

    init {
        initializePlayer()
    }

    private fun initializePlayer() {
        // If player creation throws, exoPlayer stays null, so isDestroyed is true, all controls do
        // nothing, and onError reports the failure.
        runCatching {
            exoPlayer = playerFactory.createPlayer(
                source = config.source,
                playbackPosition = config.initialPlaybackPosition,
                loopPlayback = config.loopPlayback,
                autoPlay = config.initialPlaybackState
            ).apply {
                addListener(exoPlayerListener)
            }
            // Runs after exoPlayer is assigned, because setMute acts only on a non-null player.
            setMute(config.initialMuteState)
        }.onFailure { e ->
            Logger.e("AdExoPlayerImpl", "Initialization failed: ${e.message}")
            config.onError("InitializationError: ${e.message}")
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    override val playbackPosition: Long get() = exoPlayer?.currentPosition ?: 0

    /**
     * Each read calls the factory again, passing exoPlayer even when it is null.
     */
    override val playerView: View get() =
        playerViewFactory.create(exoPlayer, config.scaleMode, config.useTextureSurface)

    override val isDestroyed: Boolean get() = exoPlayer == null

    override fun pause() {
        // Inside apply, pause() resolves to ExoPlayer.pause and not to this method, so there is no
        // recursion. Clearing playWhenReady also stops a player that is still buffering from
        // starting once it becomes ready.
        exoPlayer?.apply {
            playWhenReady = false
            if (isPlaying) pause()
        }
    }

    override fun play() {
        exoPlayer?.apply {
            // Playback begins once the player is ready, not necessarily at once.
            playWhenReady = true
        }
    }

    override fun release() {
        // Tracking stops and the listener is removed before the player is released, so no callback
        // runs against a released player. Setting exoPlayer to null makes a second call do
        // nothing, and runCatching discards any exception.
        runCatching {
            pause()
            progressTracker.stopTracking()
            exoPlayer?.removeListener(exoPlayerListener)
            exoPlayer?.release()
            exoPlayer = null
        }
    }

    override fun setMute(isMute: Boolean) {
        exoPlayer?.apply {
            // Muting sets the volume to 0, and unmuting restores the full volume of 1.
            volume = if (isMute) 0f else 1f
        }
    }
}
