/*
 * Runs SDK setup once per instance and delivers its outcome to every caller. The first initialize
 * builds the components and runs the post-initialization use case, then records Success or Failure
 * in a deferred. Every call, first or later, awaits that deferred in the scope before calling
 * back. A failure is not retried, and awaitInitializationComplete waits on the same deferred.
 */
package io.adn.sdk.internal.domain.management

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.initSdkComponents
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds the SDK components once and starts the post-initialization work; later calls only
 * report the status. Callbacks run on the main thread.
 */
internal class SdkInitializer(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    private val started = AtomicBoolean(false)
    private val completion = CompletableDeferred<AdnInitializationStatus>()

    @Volatile
    var isInitialized: Boolean = false
        private set

    fun initialize(context: Context, callback: AdnInitializationCallback) {
        // Only the first caller gets past this check. A concurrent or later caller skips setup and
        // waits on completion.
        if (started.compareAndSet(false, true)) {
            // Any exception from setup is logged and becomes Failure instead of escaping.
            val status = runCatching {
                initSdkComponents(context)
                sdkComponents().postInitializationUseCase()()
            }.onFailure { Logger.e("SdkInitializer", it) }
                .fold({ AdnInitializationStatus.Success }, { AdnInitializationStatus.Failure })
            isInitialized = status == AdnInitializationStatus.Success
            completion.complete(status)
            Logger.external("ADN SDK initialization: $status")
        }
        scope.launch { callback.onCompletion(completion.await()) }
    }

    /** Suspends until [initialize] has finished, and returns its status. */
    suspend fun awaitInitializationComplete(): AdnInitializationStatus = completion.await()
}
