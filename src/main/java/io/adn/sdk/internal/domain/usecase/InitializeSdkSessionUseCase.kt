package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.repository.SdkSessionRepository

/** Counts this app open and starts its first session. */
internal class InitializeSdkSessionUseCase(private val sdkSessionRepository: SdkSessionRepository) {
    suspend operator fun invoke() {
        with(sdkSessionRepository) {
            initializeInstallDateIfNeeded()
            handleAppStart()
            incrementAppOpenCount()
            startNewSession()
        }
    }
}
