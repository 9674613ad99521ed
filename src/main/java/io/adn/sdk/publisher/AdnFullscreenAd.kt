package io.adn.sdk.publisher

/**
 * Anuncio a pantalla completa (intersticial o recompensado).
 */
interface AdnFullscreenAd {
    val uuid: String
    val isReady: Boolean

    fun load(request: AdnAdRequest)
    fun show()
    fun destroy()
    fun setListener(listener: AdnFullscreenAdListener?)
}

interface AdnFullscreenAdListener {
    fun onAdLoaded(adInfo: AdnAdInfo)
    fun onAdLoadFailed(error: AdnAdError)
    fun onAdShown(adInfo: AdnAdInfo?)
    fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError)
    fun onAdImpression(adInfo: AdnAdInfo?)
    fun onAdClicked(adInfo: AdnAdInfo?)
    fun onAdClosed(adInfo: AdnAdInfo?)

    /** Solo para anuncios recompensados. */
    fun onAdRewarded(adInfo: AdnAdInfo?) = Unit
}
