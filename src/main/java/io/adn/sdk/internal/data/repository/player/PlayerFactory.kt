/*
 * Builds an ExoPlayer for a PlayerSource and leaves it prepared. Local files are read through
 * DefaultDataSource with the default load control. Streaming URLs go through the cache-backed data
 * source factory and a smaller streaming buffer. Both paths share configurePlayback, which sets
 * audio attributes, then the repeat mode, then playWhenReady, prepare and an optional seek.
 */
package io.adn.sdk.internal.data.repository.player

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultDataSource
import io.adn.sdk.internal.domain.model.ad.PlayerSource

internal class PlayerFactory(
    private val context: Context,
    private val cacheDataSourceFactory: PlayerCacheDataSourceFactory
) {

    /**
     * Created once and reused for every streaming player from this factory. Because time is given
     * priority over size, the duration thresholds decide loading even when the 2 MB byte target is
     * reached first.
     */
    private val streamingLoadControl: LoadControl by lazy {
        DefaultLoadControl.Builder()
            // Use 64KB allocations
            .setAllocator(DefaultAllocator(true /* trimOnRelease */, 64 * 1024 /* individualAllocationSize */))
            // Buffer between 2s and 5s; start after 500ms, or after 1s following a rebuffer
            .setBufferDurationsMs(2000, 5000, 500, 1000)
            // 2MB target buffer size
            .setTargetBufferBytes(2 * 1024 * 1024)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    /**
     * Marks playback as media usage with movie content.
     */
    private val playerAudioAttributes: AudioAttributes by lazy {
        AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build()
    }

    private fun applyLoopMode(
        player: ExoPlayer,
        loopPlayback: Boolean
    ) {
        if (loopPlayback) {
            // REPEAT_MODE_ONE restarts the same item and signals
            // MEDIA_ITEM_TRANSITION_REASON_REPEAT, which AdExoPlayerImpl treats as the end of a
            // pass.
            player.repeatMode = Player.REPEAT_MODE_ONE
        } else {
            player.repeatMode = Player.REPEAT_MODE_OFF
            // Playback is not paused at the end, so the player moves to
            // STATE_ENDED.
            player.pauseAtEndOfMediaItems = false
        }
    }

    private fun configurePlayback(
        player: ExoPlayer,
        loopPlayback: Boolean,
        autoPlay: Boolean,
        playbackPosition: Long
    ) {
        // audio focus is not handled by the player
        player.setAudioAttributes(playerAudioAttributes, false)
        // The repeat mode is set before startPlayback, so prepare and the seek run with the final
        // loop setting.
        applyLoopMode(player, loopPlayback)
        startPlayback(player, autoPlay, playbackPosition)
    }

    private fun createLocalPlayer(
        filePath: String,
        playbackPosition: Long,
        loopPlayback: Boolean,
        autoPlay: Boolean
    ): ExoPlayer {

        return ExoPlayer.Builder(context).build().apply {
            // The local path uses the builder's default load control and reads the file URI
            // through DefaultDataSource, without the cache.
            val dataSourceFactory = DefaultDataSource.Factory(context)
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(filePath))
            setMediaSource(mediaSource)
            configurePlayback(this, loopPlayback, autoPlay, playbackPosition)
        }

    }

    private fun createStreamingPlayer(
        videoUrl: String,
        playbackPosition: Long,
        loopPlayback: Boolean,
        autoPlay: Boolean
    ): ExoPlayer {

        // Setting the media source factory on the builder makes setMediaItem below load through
        // the cache-backed data source.
        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(
                ProgressiveMediaSource.Factory(cacheDataSourceFactory.create())
            )
            .setLoadControl(streamingLoadControl)
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(videoUrl))
                configurePlayback(this, loopPlayback, autoPlay, playbackPosition)
            }

    }

    private fun startPlayback(
        player: ExoPlayer,
        autoPlay: Boolean,
        playbackPosition: Long
    ) {
        // Set before prepare, so autoplay starts as soon as the player becomes ready.
        player.playWhenReady = autoPlay
        player.prepare()

        // A value of 0 or less starts from the beginning; for example, 7500 seeks to 7.5 s.
        if (playbackPosition > 0) {
            player.seekTo(playbackPosition)
        }
    }

    fun createPlayer(
        source: PlayerSource,
        playbackPosition: Long,
        loopPlayback: Boolean,
        autoPlay: Boolean,
    ): ExoPlayer {

        // Both branches pass the same playback options and differ only in how the media is loaded.
        return when (source) {
            is PlayerSource.Local -> {
                createLocalPlayer(
                    filePath = source.filePath,
                    playbackPosition = playbackPosition,
                    loopPlayback = loopPlayback,
                    autoPlay = autoPlay
                )
            }

            is PlayerSource.Streaming -> {
                createStreamingPlayer(
                    videoUrl = source.url,
                    playbackPosition = playbackPosition,
                    loopPlayback = loopPlayback,
                    autoPlay = autoPlay
                )
            }
        }
    }

}
