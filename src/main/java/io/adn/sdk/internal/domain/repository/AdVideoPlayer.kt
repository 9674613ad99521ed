/*
 * Declares a video player that the ads control and the factory that builds one. The factory fixes
 * the source, start position, mute, play, looping, scaling and audio focus at creation. It reports
 * first frame, state, buffering, progress and errors through callbacks.
 */
package io.adn.sdk.internal.domain.repository

import android.view.View
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.publisher.AdnMediaScaleMode

internal interface AdVideoPlayer {
    val playbackPosition: Long
    val playerView: View
    val isDestroyed: Boolean

    fun play()
    fun pause()
    fun release()
    fun setMute(isMute: Boolean)
}

internal interface AdVideoPlayerFactory {
    /**
     * Every setting is passed at creation; afterwards, only play, pause, mute and release change
     * the player.
     */
    fun createVideoPlayer(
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
    ): AdVideoPlayer
}
