/*
 * Plays a local video file through VideoView's MediaPlayer and exposes it as an AdVideoPlayer. The
 * constructor sets the path, and the prepared callback captures the MediaPlayer and reapplies the
 * stored position and mute state. It starts playback if playWhenReady is set, so play, pause and
 * setMute called before preparation take effect then. While playing, a coroutine reports progress
 * every 300 ms. Completion reports full-duration progress and Finished, then restarts when
 * looping. release stops tracking, frees the player and nulls it, which isDestroyed reports.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.widget.VideoView
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.publisher.AdnMediaScaleMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Simplified VideoView that uses the native Android MediaPlayer.
 */
internal class SimplifiedVideoView(
    context: Context,
    private val filePath: String,
    initialPlaybackPosition: Long,
    initialMuteState: Boolean,
    initialPlaybackState: Boolean,
    private val loopPlayback: Boolean = false,
    private val scaleMode: AdnMediaScaleMode,
    private val onFirstFrameRendered: () -> Unit,
    private val onPlayerStateChanged: (VideoState) -> Unit,
    private val onProgressChanged: ((PlaybackProgress) -> Unit)? = null,
    private val onError: (String) -> Unit,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : VideoView(context),
    AdVideoPlayer {

    /**
     * Null until the video is prepared and again after release; while it is null, player calls do
     * nothing.
     */
    private var player: MediaPlayer? = null
    /**
     * Seeked to on prepare, and refreshed on pause and on each progress tick.
     */
    private var storedPlaybackPosition = initialPlaybackPosition
    private var mutedState = initialMuteState
    private var playWhenReady = initialPlaybackState
    private var playbackProgressJob: Job? = null
    /**
     * Limits setVideoScalingMode to one successful call per preparation; the prepared callback and
     * release reset it.
     */
    private var isScalingApplied = false

    init {
        initializePlayer()
    }

    /**
     * Returns 0 before preparation, after release, or if MediaPlayer throws.
     */
    fun duration(): Long = runCatching {
        player?.duration?.toLong() ?: 0L
    }.getOrDefault(0L)

    override val playbackPosition: Long
        get() = runCatching {
            player?.currentPosition?.toLong() ?: 0L
        }.getOrDefault(0L)

    override val playerView: View
        get() = this

    override val isDestroyed: Boolean
        get() = player == null

    override fun pause() {
        runCatching {
            // The flag is set before the player check, so a pause before preparation stops the
            // automatic start.
            playWhenReady = false
            player?.let { p ->
                if (p.isPlaying) {
                    p.pause()
                    storedPlaybackPosition = playbackPosition
                    onPlayerStateChanged(VideoState.Paused(storedPlaybackPosition))
                    stopProgressTracking()
                }
            }
        }
    }

    override fun play() {
        runCatching {
            // Setting the flag first means a play before preparation starts the video once it is
            // prepared.
            playWhenReady = true
            player?.let { p ->
                if (!p.isPlaying) {
                    p.start()
                    onPlayerStateChanged(VideoState.Playing)
                    startProgressTracking()
                }
            }
        }
    }

    override fun release() {
        runCatching {
            stopProgressTracking()
            stopPlayback()
            isScalingApplied = false
            player?.release()
            player = null
        }
    }

    override fun setMute(isMute: Boolean) {
        runCatching {
            // Both channels get the same gain; mutedState is kept so the prepared callback can
            // reapply it.
            val volume = if (isMute) 0f else 1f
            mutedState = isMute
            player?.setVolume(volume, volume)
        }
    }

    private fun initializePlayer() {
        runCatching {
            // AUDIOFOCUS_NONE keeps VideoView from requesting audio focus when playback starts.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            val newScaleMode = scaleMode.toMediaScalingMode()

            setOnPreparedListener { mediaPlayer ->
                isScalingApplied = false
                // Scaling is tried here and again at the first rendered frame; the flag skips the
                // second try if this one succeeded.
                mediaPlayer.safeSetScalingMode(newScaleMode)
                mediaPlayer.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mediaPlayer.safeSetScalingMode(newScaleMode)
                        onFirstFrameRendered()
                        // Returning true marks rendering-start as handled; other info codes return
                        // false.
                        true
                    } else {
                        false
                    }
                }
                // Marks errors as handled so VideoView shows no error dialog.
                mediaPlayer.setOnErrorListener { _, what, extra ->
                    onError("VideoError: what=$what extra=$extra")
                    true
                }
                mediaPlayer.setOnCompletionListener {
                    trackPlayerFinish()
                    // Calling start after completion makes MediaPlayer play from the beginning, so
                    // looping restarts the clip after Finished is sent.
                    if (loopPlayback) play()
                }
                player = mediaPlayer
                // For example, initialPlaybackPosition 5000 resumes the clip at 5000 ms once it is
                // prepared.
                seekTo(storedPlaybackPosition)
                setMute(mutedState)
                if (playWhenReady) {
                    play()
                }
            }

            setVideoPath(filePath)
        }.onFailure { error ->
            onError("VideoError: ${error.message}")
        }
    }

    private fun MediaPlayer.safeSetScalingMode(scalingMode: Int) {
        if (isScalingApplied) return

        runCatching {
            setVideoScalingMode(scalingMode)
            isScalingApplied = true
        }
    }

    private fun seekTo(position: Long) = runCatching {
        storedPlaybackPosition = position
        player?.seekTo(position.toInt())
    }

    private fun startProgressTracking() {
        playbackProgressJob?.cancel()
        // Without a progress callback no polling job is started.
        if (onProgressChanged != null) {
            playbackProgressJob = scope.launch {
                // The loop ends only on cancellation; the delay inside trackPlayerProgress is
                // where cancellation takes effect.
                while (true) {
                    trackPlayerProgress()
                }
            }
        }
    }

    private fun stopProgressTracking() {
        playbackProgressJob?.cancel()
        playbackProgressJob = null
    }

    private fun AdnMediaScaleMode.toMediaScalingMode() = when (this) {
        AdnMediaScaleMode.Fit -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
        AdnMediaScaleMode.Zoom -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    private fun trackPlayerFinish() {
        if (player == null) return
        // Current and duration are both the duration, for example 15000/15000, so listeners see
        // the end reached.
        val finishedAt = duration()
        onProgressChanged?.invoke(
            PlaybackProgress(
                currentMs = finishedAt,
                durationMs = finishedAt
            )
        )
        onPlayerStateChanged(VideoState.Finished)
    }

    private suspend fun trackPlayerProgress() {
        val currentPlaybackPosition = playbackPosition
        // After release nothing is reported, but the loop still waits before the next tick.
        player?.let {
            storedPlaybackPosition = currentPlaybackPosition
            onProgressChanged?.invoke(
                PlaybackProgress(
                    currentMs = currentPlaybackPosition,
                    durationMs = duration()
                )
            )
        }
        // Sets the polling interval, about three updates per second.
        delay(300L)
    }
}
