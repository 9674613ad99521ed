/*
 * Loads and shows one rewarded ad through the HyBid SDK on behalf of the mediation layer. loadAd
 * checks the zone and bid payload, then builds a HyBidRewardedAd and prepares it, so the load
 * result arrives later through VerveRewardedListener rather than as a return value. showAd,
 * isAdAvailable and destroyAd all work on the single stored ad, so loadAd must run first and
 * destroyAd ends its use. Bidding data is handed off to the shared network adapter.
 */
package com.ironsource.adapters.verve.rewarded

import android.app.Activity
import android.content.Context

import com.ironsource.adapters.verve.VerveAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class VerveRewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<VerveAdapter>(networkSettings) {

    /**
     * The only ad this adapter holds: each load replaces it and destroyAd sets it to null, so a
     * show works only between a load and a destroy.
     */
    private var rewardedAd: HyBidRewardedAd? = null

    override fun loadAd(
        adData: AdData,
        context: Context,
        rewardedVideoAdListener: RewardedVideoAdListener
    ) {
        val zoneId = adData.getString("zoneId")
        IronLog.ADAPTER_API.verbose(String.format("zoneId = %s", zoneId ?: ""))
        // Both a missing and an empty zoneId are rejected before any SDK object is created, and
        // the failure is reported at once with code 1002.
        if (zoneId.isNullOrEmpty()) {
            val errorMessage = String.format("Missing params - %s", "zoneId")
            IronLog.INTERNAL.error(errorMessage)
            rewardedVideoAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
            return
        }
        val serverData = adData.getServerData()
        // The load relies on the bid payload, so without server data nothing is prepared, and the
        // failure reuses code 1002.
        if (serverData.isNullOrEmpty()) {
            val errorMessage = String.format("Missing params - %s", "serverData")
            IronLog.INTERNAL.error(errorMessage)
            rewardedVideoAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
            return
        }

        // The wrapped mediation listener is passed to the SDK here, so all later load, open,
        // click, reward and close events reach the mediation layer through it.
        rewardedAd = HyBidRewardedAd(
            context.applicationContext,
            zoneId,
            VerveRewardedListener(rewardedVideoAdListener)
        )
        // Starts the load with the bid payload; success or failure is reported through the
        // listener and not through this method.
        rewardedAd?.prepareAd(serverData)
    }

    override fun showAd(
        adData: AdData,
        activity: Activity,
        rewardedVideoAdListener: RewardedVideoAdListener
    ) {
        IronLog.ADAPTER_API.verbose()
        // The elvis branch below runs only if rewardedAd is null, because show() itself returns
        // Unit.
        if (isAdAvailable(adData)) {
            rewardedAd?.show() ?: rewardedVideoAdListener.onAdShowFailed(
                1001,
                "Ad is not available"
            )
        } else {
            rewardedVideoAdListener.onAdShowFailed(1001, "Ad is not available")
        }
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // False when no ad is held, for example before any load or after destroyAd.
        return rewardedAd?.isReady == true
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        // The SDK object is destroyed before the reference is cleared, so isAdAvailable afterwards
        // returns false.
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun collectBiddingData(adData: AdData?, context: Context, biddingDataCallback: BiddingDataCallback) {
        IronLog.ADAPTER_API.verbose()
        val networkAdapter = getNetworkAdapter()
        // A null network adapter is reported to the callback, so every call gets an answer.
        if (networkAdapter == null) {
            biddingDataCallback.onFailure("Network adapter is null")
            return
        }
        networkAdapter.collectBiddingData(biddingDataCallback)
    }
}
