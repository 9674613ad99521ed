package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository

/**
 * Self attribution: once per install, calls the attribution URL that the install referrer
 * carries in its adn_attribution parameter.
 */
internal class TrackAttributionUseCase(
    private val installReferrerRepository: InstallReferrerRepository,
    private val remoteDataRepository: RemoteDataRepository,
    private val installReferrerStorage: InstallReferrerStorage,
) {
    suspend operator fun invoke() {
        if (installReferrerStorage.isAttributionTracked()) return
        val referrer = installReferrerRepository.getInstallReferrer() ?: return
        val url = referrer.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == "adn_attribution" }
            ?.let { runCatching { java.net.URLDecoder.decode(it[1], "UTF-8") }.getOrNull() } ?: return
        runCatching { remoteDataRepository.triggerAdnInstallAttributionCallback(url) }
            .onSuccess { installReferrerStorage.setAttributionTracked() }
            .onFailure { Logger.e("TrackAttributionUseCase", it) }
    }
}
