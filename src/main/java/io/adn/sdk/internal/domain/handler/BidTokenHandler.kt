/*
 * Produces a bid token for one placement without blocking the caller. fetch launches a coroutine
 * in scope, which defaults to Dispatchers.IO, and first waits for SDK initialization. It then runs
 * the bid token use case and passes either the token or an error to the callback's onComplete.
 * Successful tokens are also logged with the time elapsed since the handler was constructed.
 */
package io.adn.sdk.internal.domain.handler

import io.adn.sdk.internal.common.logger.AdLogEvent
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.utils.bidTokenError
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry point of the bid token generation request.
 */
internal class BidTokenHandler(
    private val placement: AdnAdPlacement,
    private val callback: AdnBidTokenCallback,
    private val sdkInitializer: SdkInitializer,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    /**
     * Captured at construction, so the logged elapsed time also covers any delay before fetch and
     * the initialization wait.
     */
    private val startTime = System.currentTimeMillis()

    private fun logBidToken(bidToken: String) {
        // A failure while logging is swallowed, so it cannot affect the callback that has already
        // been delivered.
        runCatching {
            val elapsed = System.currentTimeMillis() - startTime
            Logger.log(AdLogEvent.Token(startTime = startTime, elapsed = elapsed, result = bidToken))
        }
    }

    fun fetch() {
        scope.launch {
            if (sdkInitializer.awaitInitializationComplete() != AdnInitializationStatus.Success) {
                callback.onComplete(bidTokenError(AdError.SdkInitError))
                return@launch
            }
            val getBidToken = sdkComponents().getBidTokenUseCase(placement)
            getBidToken()
                .onSuccess { token ->
                    callback.onComplete(token)
                    logBidToken(token)
                }
                .onFailure { error ->
                    Logger.e("BidTokenHandler", error)
                    callback.onComplete(bidTokenError(error))
                }
        }
    }
}
