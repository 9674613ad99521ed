/*
 * Loads and shows bidding-based rewarded ads for LevelPlay through the network SDK. loadAd checks
 * placementId and serverData, then builds an ad on the application context with a listener that
 * wraps the LevelPlay callback, and loads it from the bidding token. showAd goes ahead only when
 * that ad reports it is loaded. destroyAd detaches the listener and drops the ad. Bidding data
 * collection is passed to the shared network adapter.
 */
package com.ironsource.adapters.mobilefuse.rewarded

import android.app.Activity
import android.content.Context
import com.ironsource.adapters.mobilefuse.MobileFuseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.renlarix.sdk.RenlaRixRewardedAd
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

internal class MobileFuseRewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<MobileFuseAdapter>(networkSettings) {

    /**
     * Holds only the latest ad. Each loadAd replaces it and destroyAd clears it, after which
     * isAdAvailable returns false.
     */
    private var rewardedAd: RenlaRixRewardedAd? = null

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val placementId = adData.getString("placementId")
        IronLog.ADAPTER_API.verbose("placementId = ${placementId.orEmpty()}")

        if (placementId.isNullOrEmpty()) {
            val errorMessage = "Missing params - placementId"
            IronLog.INTERNAL.error(errorMessage)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
            return
        }

        val serverData = adData.serverData
        if (serverData.isNullOrEmpty()) {
            val errorMessage = "Missing params - serverData"
            IronLog.INTERNAL.error(errorMessage)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
            return
        }

        // The listener is set before loadAdFromBiddingToken runs, so load results reach the
        // LevelPlay listener. The application context is used instead of the one passed in.
        rewardedAd = RenlaRixRewardedAd(context.applicationContext, placementId).apply {
            setListener(RenlaRixRewardedListener(listener))
        }
        rewardedAd?.loadAdFromBiddingToken(serverData)
    }

    override fun isAdAvailable(adData: AdData) = rewardedAd?._isLoaded() == true

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose()

        // A missing or unloaded ad fails the show with code 1001, which is distinct from the 1002
        // used for missing load parameters.
        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad not available")
            return
        }

        rewardedAd?.showAd()
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // Without a network adapter, the callback gets a failure instead of bidding data.
        networkAdapter?.let {
            it.collectBiddingData(context, biddingDataCallback)
        } ?: run {
            IronLog.INTERNAL.error("Network adapter is null")
            biddingDataCallback.onFailure("Network adapter is null")
        }
    }
}
