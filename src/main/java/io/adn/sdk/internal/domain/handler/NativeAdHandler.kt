/*
 * Runs one native ad through its loading lifecycle. load moves the state from None to Loading,
 * starts a timeout, fetches a bid and loads metadata, then loads assets. Metadata publishes a
 * MetadataAdRenderer and the listener's metadata callback; loaded assets replace that renderer
 * with a view model whose click and impression events reach the listener. The atomic adState
 * guards every step, so whichever of timeout, failure or success leaves Loading first takes effect
 * and later results are dropped. A failure then calls destroy, which releases the view model.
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
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEvent
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.model.ad.isAssetCached
import io.adn.sdk.internal.domain.model.ad.toAdInfo
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.ui.nativead.MetadataAdRenderer
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.publisher.timeoutMs
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class NativeAdHandler(
    private val activity: Activity,
    private val fetchBidUseCase: FetchBidResponseUseCase,
    private val loadAdMetadataUseCase: LoadNativeAdMetadataUseCase,
    private val loadAdAssetsUseCase: LoadNativeAdAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : AdnNativeAd {

    /**
     * Every transition out of Loading uses compareAndSet, so only one of timeout, failure or
     * success can claim it.
     */
    private val adState = AtomicReference<AdState>(AdState.None)

    private val loadTimer = Timer()

    private val diagnosticAdLoading = DiagnosticEventBuilder.AdLoading()

    private var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null
    private var listener: AdnNativeAdListener? = null

    private val uuid = randomUUID()

    private var viewModel: NativeAdViewModel? = null
    private var adInfo: AdnAdInfo? = null

    /**
     * Holds null until metadata arrives, then a MetadataAdRenderer, then the view model once
     * assets load.
     */
    private val _renderingInfoFlow: MutableStateFlow<AdnNativeAdRenderer?> = MutableStateFlow(null)
    private val renderingInfoFlow: StateFlow<AdnNativeAdRenderer?> = _renderingInfoFlow.asStateFlow()

    private fun collectAdEvents() {
        // Runs only after onAdLoaded has set viewModel, so events are collected only for a fully
        // loaded ad.
        viewModel?.adEvent?.let { adEvent ->
            scope.launch {
                adEvent.collect { event -> onAdEvent(event) }
            }
        }
    }

    internal fun onAdEvent(event: NativeAdEvent) {
        when (event) {
            NativeAdEvent.ClickThrough -> listener?.onAdClicked(adInfo)
            NativeAdEvent.Impression -> listener?.onAdImpression(adInfo)
        }
    }

    private fun onAdLoadFailed(exception: AdException) {
        // Acts only while still Loading, so a timeout firing after success, or a second failure,
        // does nothing. The closing destroy moves the state on to Destroyed, so a later load,
        // which needs None, is ignored.
        if (adState.compareAndSet(AdState.Loading, AdState.LoadFailure)) {
            loadTimer.cancel()
            listener?.onAdLoadFailed(exception.toExternalError())
            diagnosticReporter.reportFailure(diagnosticAdLoading, exception)
            Logger.external("Failed to load Native ad: ${exception.error.code}")
            destroy()
        }
    }

    private fun onAdLoaded(ad: NativeAdEntity) {
        // Cancelling the timer here keeps the LoadTimeout callback from firing for an ad that
        // already loaded.
        if (adState.compareAndSet(AdState.Loading, AdState.LoadSuccess)) {
            loadTimer.cancel()
            viewModel = sdkComponents().nativeAdViewModel(activity, ad, inAppBrowserLauncher, diagnosticReporter)
            _renderingInfoFlow.value = viewModel

            adInfo = ad.toPublicAdInfo()
            listener?.onAdLoaded(adInfo)

            // isCached is null when the ad has no main media.
            val isCached = ad.mainMedia?.isAssetCached()
            diagnosticAdLoading.updateIsCachedProperty(isCached)
            diagnosticReporter.reportSuccess(diagnosticAdLoading)
            Logger.external("Native ad loaded successfully")
            collectAdEvents()
        }
    }

    private fun onAdMetadataLoaded(nativeAdMetadata: NativeAdMetadata) {
        // Drops metadata that arrives after a timeout, failure or destroy has already ended the
        // load. The adInfo set here is replaced by the public form in onAdLoaded.
        if (adState.get() != AdState.Loading) return
        adInfo = nativeAdMetadata.toAdInfo()
        _renderingInfoFlow.value = MetadataAdRenderer(nativeAdMetadata)
        scope.launch {
            runCatching {
                loadAdAssetsUseCase(nativeAdMetadata)
            }.onSuccess { nativeAd ->
                onAdLoaded(nativeAd)
            }.onFailure { throwable ->
                Logger.e(NativeAdHandler::class.simpleName, throwable)
                onAdLoadFailed(throwable.toAdException())
            }
        }
        listener?.onAdMetadataLoaded(adInfo)
    }

    override fun destroy() {
        // Repeat calls are no-ops. Destroying mid-load leaves the timer and coroutines running,
        // but their results are dropped because the state is no longer Loading.
        if (adState.get() != AdState.Destroyed) {
            adState.set(AdState.Destroyed)
            viewModel?.destroy()
            viewModel = null
        }
    }

    override fun getRenderingInfo(): AdnNativeAdRenderer? = _renderingInfoFlow.value

    override fun getRenderingInfoFlow(): StateFlow<AdnNativeAdRenderer?> = renderingInfoFlow

    override fun getUuid(): String = uuid

    /**
     * True only between a successful asset load and destroy.
     */
    override fun isReady(): Boolean = adState.get() == AdState.LoadSuccess

    override fun load(request: AdnAdRequest) {
        // Only the first call from None starts loading; later calls do nothing, even after a
        // failure.
        if (adState.compareAndSet(AdState.None, AdState.Loading)) {
            Logger.external("Loading Native ad...")
            // A timeout goes through the same failure path, with LoadTimeout as the error.
            loadTimer.start(request.timeoutMs) {
                onAdLoadFailed(AdException(AdError.LoadTimeout))
            }
            scope.launch {
                runCatching {
                    val bidResponse = fetchBidUseCase(request)
                    // The start event is reported only once the bid fetch returns; the failure
                    // branch also reports it, so a start event precedes every failure report.
                    diagnosticReporter.reportStart(diagnosticAdLoading)
                    loadAdMetadataUseCase(bidResponse)
                }.onSuccess { nativeAdMetadata ->
                    onAdMetadataLoaded(nativeAdMetadata)
                }.onFailure { throwable ->
                    diagnosticReporter.reportStart(diagnosticAdLoading)
                    Logger.e(NativeAdHandler::class.simpleName, throwable)
                    // Errors from the bid fetch or the metadata load are converted and reported
                    // here; errors from the asset load take the similar branch in
                    // onAdMetadataLoaded.
                    onAdLoadFailed(throwable.toAdException())
                }
            }
        }
    }

    override fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) {
        // Does nothing until the assets have loaded and viewModel exists.
        viewModel?.prepareForInteraction(interactionHandler)
    }

    override fun setInAppBrowserLauncher(inAppBrowserLauncher: AdnInAppBrowserLauncher?) {
        // The launcher is read only when onAdLoaded builds the view model, so it must be set
        // before the assets finish loading.
        this.inAppBrowserLauncher = inAppBrowserLauncher
    }

    override fun setListener(listener: AdnNativeAdListener?) {
        // The listener is read at each callback, so replacing it or setting null takes effect for
        // later events.
        this.listener = listener
    }
}
