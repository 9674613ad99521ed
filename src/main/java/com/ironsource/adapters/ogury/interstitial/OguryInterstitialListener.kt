/*
 * Turns Ogury interstitial callbacks into calls on the mediation InterstitialAdListener, logging
 * each event before forwarding it. Each Ogury event maps to exactly one listener call, and the ad
 * argument is never read.
 */
package com.ironsource.adapters.ogury.interstitial

import com.ironsource.adapters.ogury.OguryAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener

internal class OguryInterstitialListener(
    private val listener: InterstitialAdListener
) : OguryInterstitialAdListener {

    override fun onAdClicked(ad: OguryInterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdClosed(ad: OguryInterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    /**
     * Ogury reports both load and show failures through this one callback. Only the LOAD_ERROR
     * type counts as a load failure; every other type falls through to onAdShowFailed with the
     * same code and message.
     */
    override fun onAdError(ad: OguryInterstitialAd, error: OguryAdError) {
        if (OguryAdError.Type.LOAD_ERROR == error.getType()) {
            IronLog.ADAPTER_CALLBACK.error(
                "Failed to load, errorCode = ${error.getCode()}, errorMessage = ${error.getMessage()}"
            )
            // The error category comes from the Ogury code via OguryAdapter.getLoadErrorType, and
            // the raw code and message are passed on unchanged.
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
     * The mediation layer is told the ad opened when Ogury reports an impression.
     */
    override fun onAdImpression(ad: OguryInterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdLoaded(ad: OguryInterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess()
    }
}
