/*
 * Drives one fullscreen ad through a single load-and-show cycle and relays its lifecycle to the
 * publisher listener. load moves the state from None to Loading, starts a timeout, and fetches a
 * bid and loads the ad on scope. The timeout and the load result race, and whichever leaves
 * Loading first decides the outcome. A successful load creates a view model. show moves the state
 * to Showing, displays the ad and collects its events, and a dismiss ends in destroy.
 */
package io.adn.sdk.internal.domain.handler

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.Timer
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.AdState
import io.adn.sdk.internal.domain.model.ad.AdState.Destroyed
import io.adn.sdk.internal.domain.model.ad.AdState.LoadFailure
import io.adn.sdk.internal.domain.model.ad.AdState.LoadSuccess
import io.adn.sdk.internal.domain.model.ad.AdState.Loading
import io.adn.sdk.internal.domain.model.ad.AdState.None
import io.adn.sdk.internal.domain.model.ad.AdState.Showing
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.isClosedByUser
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.timeoutMs
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FullscreenAdHandler(
    private val activity: Activity,
    private val placement: AdnAdPlacement,
    private val fetchBidUseCase: FetchBidResponseUseCase,
    private val loadAdUseCase: LoadFullscreenAdUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdnFullscreenAd {

    // Ad ViewModel
    private var viewModel: FullscreenAdViewModel? = null

    // Public APIs
    private var listener: AdnFullscreenAdListener? = null
    private var adInfo: AdnAdInfo? = null
    /**
     * Transitions use compareAndSet so that each one happens at most once. After Destroyed, no
     * transition from None, Loading or LoadSuccess can succeed.
     */
    private val adState = AtomicReference<AdState>(None)
    private val loadTimer = Timer()
    /**
     * Shared by reportStart, reportSuccess and reportFailure, so all three describe the same load
     * attempt.
     */
    private val diagnosticAdLoading = DiagnosticEventBuilder.AdLoading()

    override val uuid: String = randomUUID()

    /**
     * True only between a successful load and a show or destroy.
     */
    override val isReady: Boolean get() = adState.get() == LoadSuccess

    private fun collectAdEvents() {
        // Does nothing when there is no view model. Each call launches a new collector, but show's
        // state check means it runs at most once.
        viewModel?.adEvent?.let { flow ->
            scope.launch { flow.collect { event -> onAdEvent(event) } }
        }
    }

    internal fun onAdEvent(event: FullscreenAdEvent) {
        when (event) {
            FullscreenAdEvent.ClickThrough -> listener?.onAdClicked(adInfo)
            is FullscreenAdEvent.Dismiss -> {
                // Notify publisher of the user reward-earned
                if (placement == AdnAdPlacement.REWARDED && event.isClosedByUser()) {
                    // The reward applies only to rewarded placements, and only when isClosedByUser
                    // holds for the dismiss.
                    listener?.onAdRewarded(adInfo)
                }
                // Every dismiss ends the ad: onAdClosed is sent and then the handler is destroyed.
                onDismiss()
            }

            FullscreenAdEvent.Impression -> listener?.onAdImpression(adInfo)
        }
    }

    private fun onAdLoadFailed(exception: AdException) {
        // Fails if the load already finished or the handler was destroyed. For example, a timeout
        // that fires after onAdLoaded is ignored.
        if (adState.compareAndSet(Loading, LoadFailure)) {
            loadTimer.cancel()
            listener?.onAdLoadFailed(exception.toExternalError())

            // Report the failure
            diagnosticReporter.reportFailure(diagnosticAdLoading, exception)

            Logger.external("Failed to load ${placement.value} ad: ${exception.error.code}")

            // A failed load leaves the handler Destroyed, so it cannot load again.
            destroy()
        }
    }

    private fun onAdLoaded(ad: FullscreenAdEntity) {
        // If the timeout already moved the state to LoadFailure, this check fails and the loaded
        // entity is dropped.
        if (adState.compareAndSet(Loading, LoadSuccess)) {
            loadTimer.cancel()

            // Set view model
            viewModel = sdkComponents().fullscreenAdViewModel(
                activity = activity,
                ad = ad,
                diagnosticReporter = diagnosticReporter
            )

            // Notify publisher
            val adInfo = ad.toPublicAdInfo()
            listener?.onAdLoaded(adInfo)
            this.adInfo = adInfo

            // Report the success
            diagnosticReporter.reportSuccess(diagnosticAdLoading)

            Logger.external("${placement.value} ad loaded successfully")
        }
    }

    private fun onDismiss() {
        listener?.onAdClosed(adInfo)
        destroy()
    }

    override fun destroy() {
        if (adState.get() != Destroyed) {
            adState.set(Destroyed)
            viewModel?.destroy()
            viewModel = null
            adInfo = null
        }
    }

    override fun load(request: AdnAdRequest) {
        // Only a fresh handler loads. A second load, or a load after destroy, is ignored and no
        // callback is sent.
        if (adState.compareAndSet(None, Loading)) {
            Logger.external("Loading ${placement.value} ad...")

            // On expiry the timeout reports LoadTimeout through onAdLoadFailed, whose state check
            // turns it into a no-op if the load already finished.
            loadTimer.start(request.timeoutMs, {
                onAdLoadFailed(AdException(AdError.LoadTimeout))
            })

            scope.launch {
                runCatching {
                    val ad: BidResponse = fetchBidUseCase(request)
                    // Report the start
                    diagnosticReporter.reportStart(diagnosticAdLoading)
                    loadAdUseCase(activity, ad)
                }.onSuccess { entity ->
                    onAdLoaded(entity)
                }.onFailure { exception ->
                    // Report the start
                    diagnosticReporter.reportStart(diagnosticAdLoading)
                    Logger.e("FullscreenAdHandler", exception)
                    // Any exception from fetching or loading is converted to an AdException and
                    // takes the same guarded failure path as a timeout.
                    onAdLoadFailed(exception.toAdException())
                }
            }
        }
    }

    override fun setListener(listener: AdnFullscreenAdListener?) {
        this.listener = listener
    }

    override fun show() {
        // Calling show before the load completes, after a failure, or a second time does nothing.
        if (adState.compareAndSet(LoadSuccess, Showing)) {
            listener?.onAdShown(adInfo)
            viewModel?.show(activity)
            collectAdEvents()
        }
    }
}
