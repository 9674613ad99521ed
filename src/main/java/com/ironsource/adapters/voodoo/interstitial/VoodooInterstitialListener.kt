/*
 * Forwards ADN fullscreen ad callbacks to the LevelPlay InterstitialAdListener given at
 * construction, logging each one. Load errors get their mediation error type from
 * VoodooAdapter.getLoadError, while show errors pass the SDK's code and message straight through.
 * An impression is reported as the ad opening, and onAdShown only logs.
 */
package com.ironsource.adapters.voodoo.interstitial

import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog

import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnFullscreenAdListener

class VoodooInterstitialListener(private val listener: InterstitialAdListener) :
    AdnFullscreenAdListener {
    override fun onAdClicked(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onAdImpression(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The impression, not onAdShown, drives onAdOpened, so the mediation layer sees the ad as
        // opened once an impression is recorded.
        listener.onAdOpened()
    }

    override fun onAdLoadFailed(error: AdnAdError) {
        IronLog.ADAPTER_CALLBACK.error(
            String.format(
                "Failed to load, errorCode = %s, errorMessage = %s",
                error.errorCode,
                error.errorMessage,
            ),
        )
        // The SDK error code and message are forwarded unchanged; only the error type is derived
        // from the SDK error.
        listener.onAdLoadFailed(
            VoodooAdapter.getLoadError(error),
            error.errorCode,
            error.errorMessage,
        )
    }

    override fun onAdLoaded(adInfo: AdnAdInfo) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess()
    }

    override fun onAdShowFailed(
        adInfo: AdnAdInfo?,
        error: AdnAdError,
    ) {
        IronLog.ADAPTER_CALLBACK.error(
            String.format(
                "Failed to show, errorCode = %s, errorMessage = %s",
                error.errorCode,
                error.errorMessage,
            ),
        )

        // No error type is mapped for show failures; the SDK code and message are passed as they
        // are.
        listener.onAdShowFailed(error.errorCode, error.errorMessage)
    }

    /**
     * Only logged; the open event is reported from onAdImpression instead.
     */
    override fun onAdShown(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }
}
