/*
 * Maps HyBid rewarded ad events one-to-one onto the mediation listener and logs each event. Load
 * failures are turned into a numeric code and a message, with fallbacks when the SDK error is not
 * a HyBidError.
 */
package com.ironsource.adapters.verve.rewarded

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog

import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class VerveRewardedListener(private val listener: RewardedVideoAdListener) :
    HyBidRewardedAd.Listener {
    override fun onRewardedLoaded() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess()
    }

    override fun onRewardedLoadFailed(error: Throwable?) {
        val hyBidError = error as? HyBidError
        // Codes and messages come only from a HyBidError. For example, an
        // IllegalStateException("x") gives code 1000 and message "x", and a null error gives code
        // 1000 and "Unknown error".
        val code = hyBidError?.errorCode?.code ?: 1000
        val message = hyBidError?.errorCode?.message ?: error?.message ?: "Unknown error"

        val errorMessage = String.format(
            "Failed to load, errorCode = %s, errorMessage = %s",
            code,
            message
        )
        IronLog.ADAPTER_CALLBACK.error(errorMessage)
        // Only the plain message goes to the listener; the formatted text is used for the log
        // alone.
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, code, message)
    }

    override fun onRewardedOpened() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onRewardedClick() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onReward() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }

    override fun onRewardedClosed() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
