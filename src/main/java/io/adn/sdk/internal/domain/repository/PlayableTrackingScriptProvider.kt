package io.adn.sdk.internal.domain.repository

/** The playable analytics script, when the remote config turns it on and it is cached. */
internal interface PlayableTrackingScriptProvider {
    val script: String?
}
