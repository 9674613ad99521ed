/*
 * Routes public SDK calls to one shared SdkInitializer, to component factories and to
 * configuration repositories. Initialization state links them: the ad factories, the signals
 * tracker and the debug info use case all read isInitialized. Call initialize first, or ad
 * requests get no-op handlers. The setters write to repositories or to the logger whether or not
 * the SDK is initialized.
 */
package io.adn.sdk.internal.domain.management

import android.app.Activity
import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.di.modules.bidTokenHandler
import io.adn.sdk.internal.di.modules.publisherSignalsTracker
import io.adn.sdk.internal.di.modules.publisherSignalsRepository
import io.adn.sdk.internal.di.modules.sdkConfigsRepository
import io.adn.sdk.internal.di.modules.logSdkDebugInfoUseCase
import io.adn.sdk.internal.domain.handler.NoOpAdHandler
import io.adn.sdk.internal.domain.handler.NoOpNativeAdHandler
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

@Suppress("unused")
internal object SdkManager {

    /**
     * Lives as long as the object, so initialize, isInitialized and bid token fetches share one
     * state.
     */
    private val sdkInitializer =
        SdkInitializer()

    private fun isDeviceSupported(): Boolean = true

    /**
     * A failed device check answers at once with an empty token; otherwise a handler built around
     * the shared initializer fetches the token.
     */
    fun getBidToken(placement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        if (!isDeviceSupported()) {
            callback.onComplete("")
            return
        }
        bidTokenHandler(placement, callback, sdkInitializer)
            .fetch()
    }

    fun getFullscreenAdInstance(
        adPlacement: AdnAdPlacement,
        activity: Activity,
        listener: AdnFullscreenAdListener
    ): AdnFullscreenAd {
        // Before initialization a no-op handler stands in for the ad; the listener is attached
        // either way, so a usable instance is always returned.
        val fullscreenAd = if (isInitialized())
            sdkComponents().fullscreenAd(activity, adPlacement)
        else
            NoOpAdHandler()

        fullscreenAd.setListener(listener)
        return fullscreenAd
    }

    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener,
        inAppBrowserLauncher: AdnInAppBrowserLauncher?
    ): AdnNativeAd {
        // Same fallback as for fullscreen ads; a null launcher is passed through as is.
        val nativeAd = if (isInitialized())
            sdkComponents().nativeAd(activity)
        else
            NoOpNativeAdHandler()
        nativeAd.setListener(listener)
        nativeAd.setInAppBrowserLauncher(inAppBrowserLauncher)
        return nativeAd
    }

    /**
     * A failed device check reports Failure without touching the initializer.
     */
    fun initialize(context: Context, callback: AdnInitializationCallback) {
        if (!isDeviceSupported()) {
            callback.onCompletion(AdnInitializationStatus.Failure)
            return
        }
        sdkInitializer.initialize(context, callback)
    }

    fun isInitialized(): Boolean = sdkInitializer.isInitialized

    /**
     * The provider yields a function, which is then called with the current initialization flag.
     */
    fun logSdkDebugInfo(): String =
        logSdkDebugInfoUseCase()(isInitialized())

    fun sdkVersion(): String = "4.30.0"

    /**
     * The tracker is obtained with the current initialization flag before the event is submitted.
     */
    fun sendPublisherSignalsEvent(eventJson: String) {
        publisherSignalsTracker(isInitialized()).submit(eventJson)
    }

    fun setAdsMuted(muted: Boolean) {
        sdkConfigsRepository.setAdsMuted(muted)
    }

    fun setIsVerbose(isVerbose: Boolean) {
        // Sets a process-wide flag on Logger.
        Logger.isVerbose = isVerbose
    }

    fun setMediationType(mediationType: AdnMediationType) {
        sdkConfigsRepository.setMediationType(mediationType)
    }

    fun setPublisherSignals(jsonString: String) {
        publisherSignalsRepository.setSignalsJson(jsonString)
    }

    fun setPublisherSignals(params: Map<String, Any>) {
        publisherSignalsRepository.setSignals(params)
    }

    fun setPublisherSignalsContext(signalsContext: String) {
        publisherSignalsRepository.setSignalsContext(signalsContext)
    }

    fun setSdkParameter(key: String, value: Any) {
        sdkConfigsRepository.setParameter(key, value)
    }

    fun setTestMode(testing: Boolean) {
        sdkConfigsRepository.setTestMode(testing)
    }
}
