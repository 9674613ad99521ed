/*
 * Loads and shows Ogury interstitials for the mediation SDK from a bidding payload. loadAd checks
 * the ad unit id and the server payload, then builds one OguryInterstitialAd with the application
 * context and the mediation description, and attaches an OguryInterstitialListener. isAdAvailable
 * and showAd read that ad's loaded state. destroyAd detaches the listener and drops the ad, and
 * bidding tokens come from the shared OguryAdapter.
 */
package com.ironsource.adapters.ogury.interstitial

import android.app.Activity
import android.content.Context

import com.ironsource.adapters.ogury.OguryAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.ogury.ad.OguryInterstitialAd
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseInterstitial

internal class OguryInterstitialAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseInterstitial<OguryAdapter>(networkSettings) {

    /**
     * The ad from the most recent load. It is null before any load and after destroyAd.
     */
    private var interstitialAd: OguryInterstitialAd? = null

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // Inside run, the two-argument call resolves to OguryAdapter.collectBiddingData. A missing
        // network adapter fails the callback instead.
        getNetworkAdapter()?.run {
            collectBiddingData(context, biddingDataCallback)
        } ?: run {
            IronLog.INTERNAL.error("Adapter is not available")
            biddingDataCallback.onFailure("Adapter is not available")
        }
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        // Clearing the listener first stops callbacks from the dropped ad from reaching the
        // mediation listener.
        interstitialAd?.setListener(null)
        interstitialAd = null
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // A null ad compares unequal to true, so no ad reads as not available.
        return interstitialAd?.isLoaded == true
    }

    override fun loadAd(
        adData: AdData,
        context: Context,
        listener: InterstitialAdListener
    ) {
        val adUnitId = adData.getString("adUnitId")
            .also {
                IronLog.ADAPTER_API.verbose("adUnitId = ${it.orEmpty()}")
            }
        // A null or empty ad unit id fails with internal code 1002 before any ad is built.
        if (adUnitId.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Missing params - adUnitId")
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "Missing params - adUnitId")
            return
        }

        // Loading is bidding-only: a null or empty server payload fails with internal code 1002.
        adData.getServerData()
            ?.takeIf { it.isNotEmpty() }
            ?.also { serverData ->
                interstitialAd = OguryInterstitialAd(
                    context.applicationContext,
                    adUnitId,
                    OguryAdapter.getMediation()
                ).also {
                    it.setListener(OguryInterstitialListener(listener))
                    // The listener is attached before load, so it is in place for the load's
                    // callbacks.
                    it.load(serverData)
                }
            }
            ?: run {
                // Reached only when getServerData is null or empty. The also block returns its
                // non-null receiver, so this branch never runs after a load has started.
                IronLog.INTERNAL.error("serverData is empty")
                listener.onAdLoadFailed(
                    AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                    1002,
                    "serverData is empty"
                )
            }
    }

    override fun showAd(
        adData: AdData,
        activity: Activity,
        listener: InterstitialAdListener
    ) {
        IronLog.ADAPTER_API.verbose()
        // Showing without a loaded ad fails with code 1001 and never calls show.
        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad is not available")
            return
        }

        interstitialAd?.show()
    }
}
