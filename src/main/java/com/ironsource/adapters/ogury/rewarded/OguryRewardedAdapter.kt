/*
 * Runs the Ogury rewarded video ad unit inside the LevelPlay mediation adapter framework. loadAd
 * checks the ad unit id and the bid server data, builds an OguryRewardedAd, attaches an
 * OguryRewardedListener that forwards Ogury events to the mediation listener, and loads the ad
 * with the server data. The rewardedAd field is the state every ad method shares: isAdAvailable
 * and showAd read it, and destroyAd detaches its listener and clears it. Bidding data collection
 * is handed to the network-level OguryAdapter.
 */
package com.ironsource.adapters.ogury.rewarded

import android.app.Activity
import android.content.Context

import com.ironsource.adapters.ogury.OguryAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.ogury.ad.OguryRewardedAd
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

internal class OguryRewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<OguryAdapter>(networkSettings) {

    /**
     * Stays null until a load passes both checks, and becomes null again after destroyAd. Each
     * successful loadAd call replaces it.
     */
    private var rewardedAd: OguryRewardedAd? = null

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // The elvis branch runs only when no network adapter is available, because the delegated
        // call returns Unit, which is never null. In that case the callback receives onFailure.
        getNetworkAdapter()?.run {
            collectBiddingData(context, biddingDataCallback)
        } ?: run {
            IronLog.INTERNAL.error("Adapter is not available")
            biddingDataCallback.onFailure("Adapter is not available")
        }
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // This is true only when an ad exists and Ogury reports it loaded. A null field yields
        // null, and the comparison with true turns that into false.
        return rewardedAd?.isLoaded == true
    }

    override fun loadAd(
        adData: AdData,
        context: Context,
        listener: RewardedVideoAdListener
    ) {
        // A missing adUnitId fails with internal code 1002, like every other adapter's missing key.
        val adUnitId = adData.getString("adUnitId")
            .also {
                IronLog.ADAPTER_API.verbose("adUnitId = ${it.orEmpty()}")
            }
        if (adUnitId.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Missing params - adUnitId")
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "Missing params - adUnitId")
            return
        }

        // A null or empty server data string fails the load with internal code 1002, and no ad
        // object is created. The !! below cannot throw because the empty check above has already
        // returned.
        adData.getServerData()
            ?.takeIf { it.isNotEmpty() }
            ?.also { serverData ->
                rewardedAd = OguryRewardedAd(
                    context.applicationContext,
                    adUnitId!!,
                    OguryAdapter.getMediation()
                ).also {
                    it.setListener(OguryRewardedListener(listener))
                    // Success or failure of this load does not come back as a return value. It
                    // arrives later through OguryRewardedListener's onAdLoaded or onAdError.
                    it.load(serverData)
                }
            }
            ?: run {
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
        listener: RewardedVideoAdListener
    ) {
        IronLog.ADAPTER_API.verbose()
        // For example, calling showAd before any load or after destroyAd finds rewardedAd null.
        // isAdAvailable is then false, and the show fails with code 1001 without calling Ogury.
        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad is not available")
            return
        }

        rewardedAd?.show()
    }
}
