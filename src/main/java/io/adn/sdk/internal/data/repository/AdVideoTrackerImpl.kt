/*
 * Turns video playback events into tracking-URL sends through the tracker sender, with macros for
 * the last known playhead and the asset URI. Mute, unmute, pause and resume map straight to URL
 * lists from the tracking data. Progress updates send percentage and time milestones, each at most
 * once, by keeping counters into those lists. Only trackProgress moves the playhead, so mute and
 * pause sends report the position from the latest progress call, or 0 before any.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.internal.domain.repository.AdVideoTracker

internal class AdVideoTrackerImpl(
    private val assetUri: String,
    private val tracking: AdVideoTracking,
    private val trackerSender: AdTrackerSender
) : AdVideoTracker {

    private var contentPlayHead: Int = 0
    /**
     * Number of percentage trackers already sent. It is also the index where the next scan starts,
     * so no milestone is sent twice.
     */
    private var percentageTrackerItemsHandled: Int = 0
    private var timeTrackerItemsHandled: Int = 0

    override fun trackMuteState(isMuted: Boolean) {
        // Exceptions from building or sending are caught and dropped here and in
        // trackPlaybackState.
        runCatching {
            track(
                urls = if (isMuted) tracking.mute else tracking.unMute,
                macros = buildMacros(
                    contentPlayHead = contentPlayHead,
                    assetUri = assetUri,
                )
            )
        }
    }

    override fun trackPlaybackState(isPlaying: Boolean) {
        runCatching {
            track(
                urls = if (isPlaying) tracking.resume else tracking.pause,
                macros = buildMacros(
                    contentPlayHead = contentPlayHead,
                    assetUri = assetUri,
                )
            )
        }
    }

    override fun trackProgress(progress: PlaybackProgress) {
        contentPlayHead = progress.currentPosition.toInt()
        // The fraction is scaled and truncated, so 0.527 becomes 52.
        val progressPercentages = (progress.percentage * 100).toInt()

        buildList {
            // percentage trackers
            for (index in percentageTrackerItemsHandled..<tracking.percentageProgressTrackers.size) {
                val tracker = tracking.percentageProgressTrackers[index]

                // Stops at the first milestone not yet reached, so the list must be in ascending
                // order. With milestones 25, 50 and 75 at 52%, this sends 25 and 50 and leaves the
                // counter at 2. A later call at 60% then checks only 75.
                if (tracker.percents > progressPercentages) {
                    break
                }

                add(tracker.url)
                percentageTrackerItemsHandled++
            }

            // time trackers
            for (index in timeTrackerItemsHandled..<tracking.timeProgressTrackers.size) {
                val tracker = tracking.timeProgressTrackers[index]

                // Unlike the percentage loop, this scan never stops early. It checks every
                // remaining time tracker and sends each one at or before the playhead.
                if (tracker.millis <= contentPlayHead) {
                    add(tracker.url)
                    timeTrackerItemsHandled++
                }
            }
        }.takeIf { it.isNotEmpty() }
            ?.let { urls ->
                track(
                    urls = urls,
                    macros = buildMacros(
                        contentPlayHead = contentPlayHead,
                        assetUri = assetUri,
                    )
                )
            }
    }

    private fun buildMacros(contentPlayHead: Int, assetUri: String): Map<String, String> = mapOf(
        "CONTENTPLAYHEAD" to contentPlayHead.toString(),
        "ASSETURI" to assetUri,
    )

    private fun track(urls: List<String>, macros: Map<String, String>) =
        trackerSender.track(urls = urls, macros = macros)
}
