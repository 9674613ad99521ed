/*
 * A closed set of events a playable ad can signal: game start, win and loss, a call-to-action
 * click, and a framework given by name.
 */
package io.adn.sdk.internal.domain.model.ad

internal sealed interface PlayableAnalyticsEvent {
    data object GameStarted : PlayableAnalyticsEvent
    data object GameWon : PlayableAnalyticsEvent
    data object GameLost : PlayableAnalyticsEvent
    data object CtaClick : PlayableAnalyticsEvent
    data class Framework(val name: String) : PlayableAnalyticsEvent
}
