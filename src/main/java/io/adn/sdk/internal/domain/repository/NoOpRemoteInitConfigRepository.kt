/*
 * A config repository that never returns a cached config and whose refresh does nothing.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.config.RemoteInitConfig

internal object NoOpRemoteInitConfigRepository : RemoteInitConfigRepository {
    override fun getCachedInitConfig(): RemoteInitConfig? = null

    override suspend fun refreshInitConfig() = Unit
}
