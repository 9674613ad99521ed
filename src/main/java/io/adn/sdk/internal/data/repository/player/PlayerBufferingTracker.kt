/*
 * Decides whether a moment in STATE_BUFFERING counts as a rebuffer worth reporting, and if so
 * passes the playback position in seconds to onBufferingUpdate. It is fed from both playback state
 * changes and loading changes. It reports at most once per buffering spell, because any state
 * other than buffering clears the flag.
 */
package io.adn.sdk.internal.data.repository.player

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlin.math.round

internal class PlayerBufferingTracker(private val onBufferingUpdate: (Double) -> Unit) {

    /**
     * True once the current buffering spell has been reported; it is cleared when the state leaves
     * STATE_BUFFERING.
     */
    private var bufferingReported = false

    fun refreshBuffering(
        player: ExoPlayer,
        currentState: Int,
        previousState: Int? = null,
        isLoading: Boolean? = null
    ) {
        // Exceptions from reading the player are swallowed. The returns inside this inline lambda
        // leave refreshBuffering itself.
        runCatching {
            if (currentState != Player.STATE_BUFFERING) {
                bufferingReported = false
                return
            }

            if (bufferingReported) return

            val playbackPositionMs = player.currentPosition
            val bufferedDurationMs = player.bufferedPosition - playbackPositionMs

            // Less than one second of media is buffered ahead of the playhead.
            val isRebuffering = bufferedDurationMs < 1000L

            var shouldReport = player.playWhenReady && isRebuffering

            // filter initial buffering
            shouldReport = shouldReport && (playbackPositionMs > 0L || previousState == Player.STATE_READY)

            // filter network swaps
            shouldReport = shouldReport && (isLoading == true || previousState == null || previousState != Player.STATE_BUFFERING)

            if (shouldReport) {
                // Rounds to one decimal place: 12345 ms gives 123.45, which rounds to 123, so the
                // position reported is 12.3 seconds.
                val bufferingPositionSeconds =
                    (round(playbackPositionMs / 1000.0 * 10)) / 10.0

                bufferingReported = true
                onBufferingUpdate(bufferingPositionSeconds)
            }
        }
    }
}
