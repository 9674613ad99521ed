/*
 * Forwards Ogury rewarded ad events to the mediation RewardedVideoAdListener, logging each event
 * first. OguryRewardedAdapter creates one instance for each ad it loads. Apart from the reward
 * callback, it matches the interstitial listener event for event.
 */
package com.ironsource.adapters.ogury.rewarded

import com.ironsource.adapters.ogury.OguryAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener

class OguryRewardedListener(
    private val listener: RewardedVideoAdListener
) : OguryRewardedAdListener {

    override fun onAdClicked(ad: OguryRewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdClosed(ad: OguryRewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    /**
     * Only LOAD_ERROR becomes a load failure, with its category taken from
     * OguryAdapter.getLoadErrorType. Any other error type is reported as a show failure using
     * Ogury's code and message.
     */
    override fun onAdError(ad: OguryRewardedAd, error: OguryAdError) {
        if (OguryAdError.Type.LOAD_ERROR == error.getType()) {
            IronLog.ADAPTER_CALLBACK.error(
                "Failed to load, errorCode = ${error.getCode()}, errorMessage = ${error.getMessage()}"
            )
            listener.onAdLoadFailed(
                OguryAdapter.getLoadErrorType(error.getCode()),
                error.getCode(),
                error.getMessage()
            )
        } else {
            IronLog.ADAPTER_CALLBACK.error(
                "Failed to show, errorCode = ${error.getCode()}, " +
                    "errorMessage = ${error.getMessage()}"
            )
            listener.onAdShowFailed(error.getCode(), error.getMessage())
        }
    }

    /**
     * An Ogury impression is reported to the mediation layer as the ad opening.
     */
    override fun onAdImpression(ad: OguryRewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdLoaded(ad: OguryRewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess()
    }

    /**
     * The contents of OguryReward are never read. The mediation listener is only told that a
     * reward was earned.
     */
    override fun onAdRewarded(ad: OguryRewardedAd, reward: OguryReward) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }
}
