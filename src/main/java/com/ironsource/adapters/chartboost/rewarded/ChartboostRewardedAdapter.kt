/*
 * Connects the mediation layer's rewarded-video calls to a Chartboost Rewarded ad. loadAd builds
 * the ad for the configured location and caches it. isAdAvailable reports whether it is cached,
 * showAd shows it only when it is, and destroyAd drops the reference. Events go to the listener
 * from loadAd, wrapped in a ChartboostRewardedListener. The single rewardedAd field is replaced on
 * every load, so show works only after a load has cached an ad.
 */
package com.ironsource.adapters.chartboost.rewarded

import android.app.Activity
import android.content.Context

import com.chartboost.sdk.ads.Rewarded
import com.ironsource.adapters.chartboost.ChartboostAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_API
import com.ironsource.mediationsdk.logger.IronLog.INTERNAL
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

import org.json.JSONException

class ChartboostRewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<ChartboostAdapter>(networkSettings) {

    /**
     * Null before the first load that passes the location check, and again after destroyAd.
     */
    private var rewardedAd: Rewarded? = null

    @Throws(JSONException::class)
    override fun collectBiddingData(adData: AdData?, context: Context, biddingDataCallback: BiddingDataCallback) {
        // When no network adapter is attached, the bidding callback is still answered, with a
        // failure.
        networkAdapter?.collectBiddingData(biddingDataCallback) ?: run {
            INTERNAL.error("Network adapter is null")
            biddingDataCallback.onFailure("Network adapter is null")
        }
    }

    /**
     * False when no ad object exists, such as before loading or after destroyAd.
     */
    override fun isAdAvailable(adData: AdData): Boolean = rewardedAd?.isCached ?: false

    override fun destroyAd(adData: AdData) {
        ADAPTER_API.verbose()
        rewardedAd = null
    }

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val adLocation = adData.getString("adLocation").also {
            ADAPTER_API.verbose("adLocation = %s".format(it.orEmpty()))
        }
        // A missing location fails with code 1002 before any ad is built, and any previous
        // rewardedAd stays in place.
        if (adLocation.isNullOrEmpty()) {
            "Missing param - %s".format("adLocation").also {
                INTERNAL.error(it)
                listener.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, it)
            }
            return
        }
        val serverData = adData.serverData
        val rewardedListener = ChartboostRewardedListener(listener)
        // The wrapper listener is bound here, so this ad's events reach the listener of this load
        // call.
        rewardedAd = Rewarded(
            location = adLocation,
            callback = rewardedListener,
            mediation = ChartboostAdapter.getMediation()
        )
        // Non-empty server data becomes the cache payload; otherwise the no-argument cache is
        // requested.
        if (!serverData.isNullOrEmpty()) {
            rewardedAd?.cache(serverData)
        } else {
            rewardedAd?.cache()
        }
    }

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        ADAPTER_API.verbose()
        // An ad that is not cached fails with code 1001 and show is never called.
        if (!isAdAvailable(adData)) {
            INTERNAL.error("Ad is not available")
            listener.onAdShowFailed(1001, "Ad is not available")
            return
        }
        rewardedAd?.show()
    }
}
