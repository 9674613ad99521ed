/*
 * Declares how ad tracker URLs are sent. A sender fills macros into URLs, and the general,
 * fullscreen, native and video trackers cover impressions, clicks, scene closes and playback.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.ClickTrackingData
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress

/** Sends tracker URLs, with their macros filled. */
internal interface AdTrackerSender {
    fun track(urls: List<String>, macros: Map<String, String>)
}

internal interface AdTracker {
    /** Sends the impression trackers the first time only; true when it sent them. */
    fun trackImpression(trackers: List<String>): Boolean
    fun track(urls: List<String>, macros: Map<String, String> = emptyMap())
}

internal interface FullscreenAdTracker {
    /**
     * Returns whether the trackers were sent, as AdTracker.trackImpression does.
     */
    fun trackImpression(trackers: List<String>): Boolean
    fun trackClick(adLink: AdLink.Fullscreen, clickData: ClickData)
    fun trackSceneClose(trackers: List<String>, macros: Map<String, String>)
}

internal interface NativeAdTracker {
    fun trackImpression(trackers: List<String>): Boolean
    /**
     * Native clicks take ClickTrackingData, not the ClickData that fullscreen clicks use.
     */
    fun trackClick(adLink: AdLink.Native, trackingData: ClickTrackingData)
}

internal interface AdVideoTracker {
    fun trackMuteState(isMuted: Boolean)
    fun trackPlaybackState(isPlaying: Boolean)
    fun trackProgress(progress: PlaybackProgress)
}
