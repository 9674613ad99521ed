package io.adn.sdk.publisher

import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.StateFlow

/**
 * Anuncio nativo.
 */
interface AdnNativeAd {
    fun load(request: AdnAdRequest)
    fun isReady(): Boolean
    fun getUuid(): String
    fun getRenderingInfo(): AdnNativeAdRenderer?
    fun getRenderingInfoFlow(): StateFlow<AdnNativeAdRenderer?>
    fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler)
    fun setInAppBrowserLauncher(inAppBrowserLauncher: AdnInAppBrowserLauncher?)
    fun setListener(listener: AdnNativeAdListener?)
    fun destroy()
}

interface AdnNativeAdListener {
    fun onAdMetadataLoaded(adInfo: AdnAdInfo?)
    fun onAdLoaded(adInfo: AdnAdInfo?)
    fun onAdLoadFailed(error: AdnAdError)
    fun onAdImpression(adInfo: AdnAdInfo?)
    fun onAdClicked(adInfo: AdnAdInfo?)
}

/**
 * Lo que el editor necesita para pintar el anuncio nativo.
 */
interface AdnNativeAdRenderer {
    val uuid: String
    val title: String?
    val iconUri: Uri?
    val body: String?
    val callToAction: String?
    val advertiser: String?
    val aspectRatio: Float
    val mainMediaView: View?
    val privacyView: View?

    fun customData(id: Int): String?
    fun customMedia(id: Int): Uri?
    fun mainMediaComposable(options: AdnNativeMediaOptions, onClicked: () -> Unit): @Composable () -> Unit
}

/**
 * Ámbito del contenido de [AdnNativeAdContainer].
 */
class AdnNativeAdScope(
    val renderer: AdnNativeAdRenderer,
    val interactionHandler: AdnNativeInteractionHandler,
)

class AdnNativeMediaOptions(val scaleMode: AdnMediaScaleMode = AdnMediaScaleMode.Fit)

enum class AdnMediaScaleMode {
    Fit,
    Zoom,
}
