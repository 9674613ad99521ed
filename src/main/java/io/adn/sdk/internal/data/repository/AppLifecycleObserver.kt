/*
 * Reports process-wide foreground and background transitions to the session repository and as
 * publisher signal events. register is a suspend call that moves to the main thread, because the
 * lifecycle accepts observers only there. After that, ProcessLifecycleOwner drives onStateChanged.
 */
package io.adn.sdk.internal.data.repository

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.adn.sdk.internal.domain.model.analytics.PublisherSignalsEventFactory
import io.adn.sdk.internal.domain.repository.PublisherSignalsTracker
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppLifecycleObserver(
    private val sdkSessionRepository: SdkSessionRepository,
    private val publisherSignalsTracker: PublisherSignalsTracker,
    private val publisherSignalsEventFactory: PublisherSignalsEventFactory,
) : LifecycleEventObserver {

    suspend fun register() = withContext(Dispatchers.Main) { registerOnMainThread() }

    /**
     * Adding an observer replays events up to the current state. Registering while the app is
     * started therefore delivers ON_START right away, which also triggers the foreground handling.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                sdkSessionRepository.handleAppBackground()
                publisherSignalsTracker.submit(publisherSignalsEventFactory.appBackgroundPayload())
            }
            Lifecycle.Event.ON_START -> {
                sdkSessionRepository.handleAppForeground()
                publisherSignalsTracker.submit(publisherSignalsEventFactory.appForegroundPayload())
            }
            else -> Unit
        }
    }

    @MainThread
    private fun registerOnMainThread() {
        // A failed registration is swallowed. The observer then gets no events and the caller sees
        // no error.
        runCatching {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
    }
}
