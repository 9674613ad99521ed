/*
 * Relays RenlaRix rewarded-ad callbacks to the mediation listener. It remembers whether a load has
 * succeeded, so that the single error callback can be reported as either a load failure or a show
 * failure.
 */
package com.ironsource.adapters.mobilefuse.rewarded

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import com.renlarix.sdk.AdError
import com.renlarix.sdk.RenlaRixRewardedAd

internal class RenlaRixRewardedListener(
    private val listener: RewardedVideoAdListener
) : RenlaRixRewardedAd.Listener {

    /**
     * Set by a successful load and cleared by a close or an error. It decides how onAdError is
     * reported.
     */
    private var isAdLoaded = false

    override fun onAdLoaded() {
        IronLog.ADAPTER_CALLBACK.verbose()
        isAdLoaded = true
        listener.onAdLoadSuccess()
    }

    override fun onAdNotFilled() {
        val errorMessage = "Rewarded ad not filled"
        IronLog.ADAPTER_CALLBACK.verbose(errorMessage)
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1000, errorMessage)
    }

    override fun onAdError(error: AdError?) {
        // A null error becomes code 1000 with the message Unknown error.
        val errorCode = error?.errorCode ?: 1000
        val errorMessage = error?.errorMessage ?: "Unknown error"
        IronLog.ADAPTER_CALLBACK.error("Failed to load/show, errorCode = $errorCode, errorMessage = $errorMessage")
        // After a successful load, an error is a show failure, and the flag resets so any further
        // error counts as a load failure. Before a load, an error is an internal load failure.
        if (isAdLoaded) {
            isAdLoaded = false
            listener.onAdShowFailed(errorCode, errorMessage)
        } else {
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, errorCode, errorMessage)
        }
    }

    override fun onAdRendered() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onUserEarnedReward() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }

    override fun onAdClosed() {
        IronLog.ADAPTER_CALLBACK.verbose()
        isAdLoaded = false
        listener.onAdClosed()
    }
}
