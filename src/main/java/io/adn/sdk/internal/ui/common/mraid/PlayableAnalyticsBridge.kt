package io.adn.sdk.internal.ui.common.mraid

import android.webkit.JavascriptInterface
import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The page's ADNPlayableAnalytics object: the playable analytics script reports game events
 * through it.
 */
internal class PlayableAnalyticsBridge {
    private val events = MutableSharedFlow<PlayableAnalyticsTrackedEvent>(extraBufferCapacity = 32)
    val event: Flow<PlayableAnalyticsTrackedEvent> = events

    @JavascriptInterface
    fun postEvent(name: String, value: String?) {
        val event = when (name) {
            "game_started" -> PlayableAnalyticsEvent.GameStarted
            "game_won" -> PlayableAnalyticsEvent.GameWon
            "game_lost" -> PlayableAnalyticsEvent.GameLost
            "cta_click" -> PlayableAnalyticsEvent.CtaClick
            "framework" -> PlayableAnalyticsEvent.Framework(value.orEmpty())
            else -> return
        }
        events.tryEmit(PlayableAnalyticsTrackedEvent(event, System.currentTimeMillis()))
    }
}
