package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.config.RemoteInitConfig

internal interface RemoteInitConfigRepository {
    fun getCachedInitConfig(): RemoteInitConfig?
    suspend fun refreshInitConfig()
}
