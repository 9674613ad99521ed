/*
 * Declares the open-measurement contracts: a per-media controller that creates, starts and stops a
 * session and tracks load, impression and click. It also declares a session provider, and video
 * tracking of mute, play state and progress.
 */
package io.adn.sdk.internal.domain.repository

import android.view.View

/** Open-measurement session of one ad media. */
internal interface AdMeasurementController {
    fun createAdSession(sceneType: String)
    fun startAdSession(sceneType: String)
    fun registerAdSessionView(view: View)
    fun trackImpression()
    fun trackAdClick()
    fun trackAdLoad()
    fun stopSession()
}

internal interface AdMeasurementSessionProvider {
    fun registerAdSessionView(view: View)
    fun startSession()
    fun stopSession()
    fun trackAdLoad()
    fun trackImpression()
}

internal interface VideoAdTracking {
    fun trackMute(isMuted: Boolean)
    fun trackPlaybackStateChange(isPlaying: Boolean)
    fun trackPlaybackProgress(progress: io.adn.sdk.internal.domain.model.ad.PlaybackProgress)
}
