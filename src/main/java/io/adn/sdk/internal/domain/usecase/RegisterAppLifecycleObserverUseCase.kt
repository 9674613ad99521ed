package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.data.repository.AppLifecycleObserver

internal class RegisterAppLifecycleObserverUseCase(private val appLifecycleObserver: AppLifecycleObserver) {
    suspend operator fun invoke() = appLifecycleObserver.register()
}
