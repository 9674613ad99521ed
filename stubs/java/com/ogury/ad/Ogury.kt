// Stand-in for the Ogury SDK (an ad network that is not served): a start with the asset key, a bid
// token, and fullscreen ads loaded from the bid payload they are given (empty or "nofill": no fill)
// once the SDK is started; a show plays the ad through to the end. Every callback is posted to the
// main looper, as the SDK does.
package com.ogury.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object Ogury {
    const val SDK_VERSION = "6.0.0"

    private var token: String? = null

    fun start(context: Context, assetKey: String) {
        if (token == null) token = UUID.randomUUID().toString()
    }

    /** Null until the SDK is started. */
    fun getBidToken(context: Context): String? = token

    internal val isStarted get() = token != null
}

/** Names the mediation that loads the ads. */
class OguryMediation(val name: String, val version: String, val adapterVersion: String)

class OguryReward(val name: String, val value: String)

interface OguryInterstitialAdListener {
    fun onAdLoaded(ad: OguryInterstitialAd)
    fun onAdImpression(ad: OguryInterstitialAd)
    fun onAdClicked(ad: OguryInterstitialAd)
    fun onAdClosed(ad: OguryInterstitialAd)
    fun onAdError(ad: OguryInterstitialAd, error: OguryAdError)
}

interface OguryRewardedAdListener {
    fun onAdLoaded(ad: OguryRewardedAd)
    fun onAdImpression(ad: OguryRewardedAd)
    fun onAdClicked(ad: OguryRewardedAd)
    fun onAdRewarded(ad: OguryRewardedAd, reward: OguryReward)
    fun onAdClosed(ad: OguryRewardedAd)
    fun onAdError(ad: OguryRewardedAd, error: OguryAdError)
}

abstract class OguryFullscreenAd(val context: Context, val adUnitId: String, val mediation: OguryMediation) {
    private val handler = Handler(Looper.getMainLooper())

    var isLoaded = false
        private set

    fun load(serverData: String) {
        handler.post {
            when {
                !Ogury.isStarted -> failed(OguryAdError(OguryAdError.Type.LOAD_ERROR, OguryAdError.SDK_NOT_STARTED, "SDK not started"))
                serverData.isEmpty() || serverData == "nofill" -> failed(OguryAdError(OguryAdError.Type.LOAD_ERROR, OguryAdError.NO_FILL, "No fill"))
                else -> { isLoaded = true; loaded() }
            }
        }
    }

    fun show() {
        handler.post {
            if (!isLoaded) return@post failed(OguryAdError(OguryAdError.Type.SHOW_ERROR, OguryAdError.NO_AD_LOADED, "No ad loaded"))
            isLoaded = false
            played()
        }
    }

    internal abstract fun loaded()
    internal abstract fun failed(error: OguryAdError)
    internal abstract fun played()
}

class OguryInterstitialAd(context: Context, adUnitId: String, mediation: OguryMediation) :
    OguryFullscreenAd(context, adUnitId, mediation) {
    private var listener: OguryInterstitialAdListener? = null

    fun setListener(listener: OguryInterstitialAdListener?) { this.listener = listener }

    override fun loaded() { listener?.onAdLoaded(this) }
    override fun failed(error: OguryAdError) { listener?.onAdError(this, error) }
    override fun played() {
        listener?.onAdImpression(this)
        listener?.onAdClicked(this)
        listener?.onAdClosed(this)
    }
}

class OguryRewardedAd(context: Context, adUnitId: String, mediation: OguryMediation) :
    OguryFullscreenAd(context, adUnitId, mediation) {
    private var listener: OguryRewardedAdListener? = null

    fun setListener(listener: OguryRewardedAdListener?) { this.listener = listener }

    override fun loaded() { listener?.onAdLoaded(this) }
    override fun failed(error: OguryAdError) { listener?.onAdError(this, error) }
    override fun played() {
        listener?.onAdImpression(this)
        listener?.onAdClicked(this)
        listener?.onAdRewarded(this, OguryReward("reward", "1"))
        listener?.onAdClosed(this)
    }
}
