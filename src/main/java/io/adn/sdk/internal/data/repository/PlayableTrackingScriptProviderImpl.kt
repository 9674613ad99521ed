/*
 * Supplies the playable tracking script only while the cached remote init config enables playable
 * tracking, and checks that flag again on every read of script.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.repository.PlayableTrackingScriptProvider
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository

internal class PlayableTrackingScriptProviderImpl(
    private val remoteInitConfigRepository: RemoteInitConfigRepository,
    private val playableTrackingScriptRepository: RemoteJsScriptRepository,
) : PlayableTrackingScriptProvider {
    override val script: String?
        get() = if (remoteInitConfigRepository.getCachedInitConfig()?.playableTrackingEnabled == true) {
            playableTrackingScriptRepository.jsContent
        } else {
            null
        }
}
