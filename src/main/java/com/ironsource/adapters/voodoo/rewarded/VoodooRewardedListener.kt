/*
 * Passes the ad network's fullscreen callbacks for one rewarded ad on to the mediation
 * RewardedVideoAdListener, logging each one through IronLog first. Load results become load
 * success or failure. Show failures, clicks, rewards and closes map one to one, and the network's
 * impression is what reports the ad as opened.
 */
package com.ironsource.adapters.voodoo.rewarded

import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnFullscreenAdListener

class VoodooRewardedListener(private val listener: RewardedVideoAdListener) : AdnFullscreenAdListener {
    override fun onAdLoaded(adInfo: AdnAdInfo) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess()
    }

    override fun onAdLoadFailed(error: AdnAdError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to load, errorCode = ${error.errorCode}, errorMessage = ${error.errorMessage}")
        // The failure type comes from VoodooAdapter.getLoadError, while the network's raw error
        // code and message are passed on unchanged next to it.
        listener.onAdLoadFailed(VoodooAdapter.getLoadError(error), error.errorCode, error.errorMessage)
    }

    /**
     * Only logs here: the opened event is sent from onAdImpression instead, so this callback never
     * reaches the mediation listener.
     */
    override fun onAdShown(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to show, errorCode = ${error.errorCode}, errorMessage = ${error.errorMessage}")
        listener.onAdShowFailed(error.errorCode, error.errorMessage)
    }

    override fun onAdImpression(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // Each impression callback sends one onAdOpened, so repeated impressions would report
        // repeated opens.
        listener.onAdOpened()
    }

    override fun onAdClicked(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdRewarded(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }

    override fun onAdClosed(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
