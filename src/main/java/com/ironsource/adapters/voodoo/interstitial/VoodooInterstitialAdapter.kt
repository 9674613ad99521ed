/*
 * Adapts the ADN SDK's fullscreen ad to the LevelPlay interstitial lifecycle. Bidding data is
 * delegated to the network adapter. loadAd creates an ad instance bound to the currently active
 * activity and loads it with the server's bid payload, and showAd displays it once it reports
 * ready. The ad and its listener wrapper live in two fields that loadAd sets and destroyAd clears,
 * so availability checks and show depend on a prior successful load. SDK callbacks reach the
 * mediation listener through VoodooInterstitialListener.
 */
package com.ironsource.adapters.voodoo.interstitial

import android.app.Activity
import android.content.Context

import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseInterstitial

import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnLoadTimeout
import io.adn.sdk.publisher.AdnSdk

class VoodooInterstitialAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseInterstitial<VoodooAdapter>(networkSettings) {
    /**
     * Null before the first load, after destroyAd, or when loadAd found no active activity;
     * isAdAvailable and showAd both read it.
     */
    private var interstitialAd: AdnFullscreenAd? = null
    /**
     * Set on each load and cleared together with the ad in destroyAd.
     */
    private var interstitialAdListener: VoodooInterstitialListener? = null

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback,
    ) {
        val networkAdapter = getNetworkAdapter()
        // Without a network adapter the callback receives a failure instead of bidding data, so
        // the caller still gets a response.
        if (networkAdapter == null) {
            IronLog.INTERNAL.error("Network adapter is null")
            biddingDataCallback.onFailure("Network adapter is null")
            return
        }
        networkAdapter.collectBiddingData(biddingDataCallback, AdnAdPlacement.INTERSTITIAL)
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()

        // Destroys the SDK instance before dropping both references, so isAdAvailable returns
        // false until the next load.
        interstitialAd?.destroy()
        interstitialAd = null
        interstitialAdListener = null
    }

    /**
     * A missing ad counts as unavailable, so this returns false both before any load and while the
     * ad is not yet ready.
     */
    override fun isAdAvailable(adData: AdData): Boolean = interstitialAd?.isReady ?: false

    override fun loadAd(
        adData: AdData,
        context: Context,
        listener: InterstitialAdListener,
    ) {

        IronLog.ADAPTER_API.verbose(
            String.format(
                "placementId = %s",
                adData.getString("placementId") ?: "",
            ),
        )

        // The server data is the bid payload passed into AdBidRequest; a null or empty value fails
        // with code 1002 before any ad instance is created.
        val serverData = adData.getServerData()
        if (serverData.isNullOrEmpty()) {
            IronLog.INTERNAL.error("serverData is empty")
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                1002,
                "serverData is empty",
            )
            return
        }

        // May be null when there is no active activity, in which case no ad instance is created
        // below.
        val activeActivity = ContextProvider.getInstance().currentActiveActivity

        // Each load wraps this call's listener, so SDK callbacks go to the listener of the most
        // recent load.
        interstitialAdListener = VoodooInterstitialListener(listener)
        interstitialAd = activeActivity?.let {
            AdnSdk.getInterstitialAdInstance(
                it,
                interstitialAdListener as AdnFullscreenAdListener,
            )
        }

        // A null ad here means no activity was available, reported as load failure 1000.
        if (interstitialAd != null) {
            interstitialAd!!.load(
                AdnAdRequest.AdBidRequest(
                    AdnAdPlacement.INTERSTITIAL,
                    serverData,
                    AdnLoadTimeout.MEDIATION,
                ),
            )
        } else {
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                1000,
                "Ad is null",
            )
        }
    }

    override fun showAd(
        adData: AdData,
        activity: Activity,
        listener: InterstitialAdListener,
    ) {

        IronLog.ADAPTER_API.verbose()

        // An ad that is absent or not yet ready fails with 1001 before show is attempted.
        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad not available")
            return
        }

        if (interstitialAd != null) {
            interstitialAd!!.show()
        } else {
            listener.onAdShowFailed(1000, "Ad is null")
        }
    }
}
