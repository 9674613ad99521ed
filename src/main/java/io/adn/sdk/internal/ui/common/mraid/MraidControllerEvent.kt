/*
 * Defines the sealed set of events for the MRAID controller: user interactions, click-throughs,
 * display, dismissal and timestamped playable analytics, so a when over them can be exhaustive.
 */
package io.adn.sdk.internal.ui.common.mraid

import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement

internal sealed interface MraidControllerEvent {
    data class UserInteraction(
        val type: UserInteractionType,
    ) : MraidControllerEvent

    /**
     * The element and position are nullable, so a click-through can be reported without either.
     */
    data class ClickThrough(
        val hasUserClicked: Boolean,
        val clickElement: AdnClickElement?,
        val clickPosition: ClickPosition?,
    ) : MraidControllerEvent

    data object Displayed : MraidControllerEvent

    data object Dismiss : MraidControllerEvent

    data class PlayableAnalytics(
        val event: PlayableAnalyticsEvent,
        val receivedAtMs: Long,
    ) : MraidControllerEvent
}
