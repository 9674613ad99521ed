// Stand-in for the Smaato SDK's rewarded ads (an ad network that is not served): an ad is loaded from
// the bid payload of its request (empty or "nofill": no ad available) once the SDK is started, and a
// show plays it through to the end; every callback is posted to the main looper, as the SDK does.
package com.smaato.sdk.rewarded

import android.os.Handler
import android.os.Looper
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.ad.AdRequestParams

enum class RewardedError { NO_AD_AVAILABLE, INTERNAL_ERROR, AD_UNLOADED }

class RewardedRequestError(val adSpaceId: String, val rewardedError: RewardedError) {
    override fun toString() = "RewardedRequestError($adSpaceId, $rewardedError)"
}

interface EventListener {
    fun onAdLoaded(ad: RewardedInterstitialAd)
    fun onAdFailedToLoad(error: RewardedRequestError)
    fun onAdError(ad: RewardedInterstitialAd, error: RewardedError)
    fun onAdStarted(ad: RewardedInterstitialAd)
    fun onAdClicked(ad: RewardedInterstitialAd)
    fun onAdReward(ad: RewardedInterstitialAd)
    fun onAdClosed(ad: RewardedInterstitialAd)
}

private fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

object RewardedInterstitial {
    fun loadAd(adSpaceId: String, listener: EventListener, params: AdRequestParams) {
        post {
            when {
                !SmaatoSdk.isInitialized -> listener.onAdFailedToLoad(RewardedRequestError(adSpaceId, RewardedError.INTERNAL_ERROR))
                params.bidPayload == "nofill" -> listener.onAdFailedToLoad(RewardedRequestError(adSpaceId, RewardedError.NO_AD_AVAILABLE))
                else -> listener.onAdLoaded(RewardedInterstitialAd(adSpaceId, listener))
            }
        }
    }
}

class RewardedInterstitialAd(val adSpaceId: String, private val listener: EventListener) {
    var isAvailableForPresentation = true
        private set

    fun showAd() {
        post {
            if (!isAvailableForPresentation) return@post listener.onAdError(this, RewardedError.AD_UNLOADED)
            isAvailableForPresentation = false
            listener.onAdStarted(this)
            listener.onAdClicked(this)
            listener.onAdReward(this)
            listener.onAdClosed(this)
        }
    }
}
