/*
 * Provides fullscreen and native ad objects that only report a failed load. Each load tells the
 * current listener SdkNotInitialized, neither object is ever ready, and destroy only drops the
 * listener. A load reaches someone only if a listener was set before it; with no listener, a load
 * has no effect.
 */
package io.adn.sdk.internal.domain.handler

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The fullscreen ad handed out before the SDK is initialized: a load fails with
 * [AdnAdError.SdkNotInitialized], and it never becomes ready.
 */
internal class NoOpAdHandler : AdnFullscreenAd {
    private var listener: AdnFullscreenAdListener? = null

    /**
     * Generated once per instance and fixed for its lifetime.
     */
    override val uuid: String = randomUUID()
    override val isReady: Boolean = false

    override fun load(request: AdnAdRequest) {
        // Reported synchronously on the caller's thread, and no field of the request is read.
        listener?.onAdLoadFailed(AdnAdError.SdkNotInitialized)
    }

    override fun show() = Unit

    override fun destroy() {
        // After destroy, a load reports to no one until a new listener is set.
        listener = null
    }

    override fun setListener(listener: AdnFullscreenAdListener?) {
        this.listener = listener
    }
}

/**
 * The native counterpart of [NoOpAdHandler].
 */
internal class NoOpNativeAdHandler : AdnNativeAd {
    private var listener: AdnNativeAdListener? = null
    private val uuid = randomUUID()
    /**
     * Stays null because nothing writes to it, so collectors only ever see null.
     */
    private val renderingInfo = MutableStateFlow<AdnNativeAdRenderer?>(null)

    override fun load(request: AdnAdRequest) {
        // Behaves the same as the fullscreen load.
        listener?.onAdLoadFailed(AdnAdError.SdkNotInitialized)
    }

    override fun isReady(): Boolean = false
    override fun getUuid(): String = uuid
    override fun getRenderingInfo(): AdnNativeAdRenderer? = null
    override fun getRenderingInfoFlow(): StateFlow<AdnNativeAdRenderer?> = renderingInfo
    override fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) = Unit
    override fun setInAppBrowserLauncher(inAppBrowserLauncher: AdnInAppBrowserLauncher?) = Unit

    override fun setListener(listener: AdnNativeAdListener?) {
        this.listener = listener
    }

    override fun destroy() {
        listener = null
    }
}
