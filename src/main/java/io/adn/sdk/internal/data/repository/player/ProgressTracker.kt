/*
 * Polls an ExoPlayer's position in a coroutine, on Dispatchers.Main unless another scope is
 * passed, and reports clamped position and duration pairs. startTracking, stopTracking and
 * trackFinish share one job field, so a new start or a finish always ends the previous loop.
 */
package io.adn.sdk.internal.data.repository.player

import com.google.android.exoplayer2.ExoPlayer
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Reports the playback position every [intervalMs] while the player plays. */
internal class ProgressTracker(
    private val onProgress: (PlaybackProgress) -> Unit,
    private val intervalMs: Long = 300L,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    private var job: Job? = null

    fun startTracking(player: ExoPlayer) {
        // Cancels any earlier loop first, so at most one polling job runs per tracker.
        stopTracking()
        job = scope.launch {
            while (isActive) {
                // The first report goes out at once, before the first delay.
                report(player, player.currentPosition)
                delay(intervalMs)
            }
        }
    }

    fun stopTracking() {
        job?.cancel()
        job = null
    }

    /** Reports the end of the video, so that 100 % is reached. */
    fun trackFinish(player: ExoPlayer) {
        stopTracking()
        // Reporting the duration as the position yields full progress, e.g. 30000 of 30000 ms.
        report(player, player.duration)
    }

    private fun report(player: ExoPlayer, position: Long) {
        // ExoPlayer gives C.TIME_UNSET, a negative value, while the duration is unknown, and in
        // that case nothing is reported.
        val duration = player.duration.takeIf { it > 0 } ?: return
        // Clamping keeps the position within the duration. For a 30000 ms video, 31000 becomes
        // 30000 and a negative position becomes 0.
        onProgress(PlaybackProgress(position.coerceIn(0, duration), duration))
    }
}
