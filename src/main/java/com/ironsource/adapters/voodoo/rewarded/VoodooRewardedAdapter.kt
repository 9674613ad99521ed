/*
 * Rewarded ad-unit adapter over the Adn SDK. Bidding goes through the network adapter with the
 * REWARDED placement. loadAd turns the bid's server data into an ad instance bound to the activity
 * in front and starts loading it; results reach the mediation listener through
 * VoodooRewardedListener. showAd shows that instance once it reports ready. The ad and its
 * listener live in fields from loadAd until destroyAd, and a new load replaces both.
 */
package com.ironsource.adapters.voodoo.rewarded

import android.app.Activity
import android.content.Context

import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnLoadTimeout
import io.adn.sdk.publisher.AdnSdk

/**
 * Rewarded ad-unit adapter for Voodoo, the counterpart of the interstitial one: loads the bid's
 * ad through the Adn SDK's rewarded instance, bound to the activity in front at load time.
 */
class VoodooRewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<VoodooAdapter>(networkSettings) {
    /**
     * This is null before the first load, after destroyAd, and when no activity was active at load
     * time.
     */
    private var rewardedAd: AdnFullscreenAd? = null
    private var rewardedAdListener: VoodooRewardedListener? = null

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback,
    ) {
        val networkAdapter = getNetworkAdapter()
        // A missing network adapter fails the bid through onFailure instead of throwing.
        if (networkAdapter == null) {
            IronLog.INTERNAL.error("Network adapter is null")
            biddingDataCallback.onFailure("Network adapter is null")
            return
        }
        networkAdapter.collectBiddingData(biddingDataCallback, AdnAdPlacement.REWARDED)
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        // The SDK's ad is destroyed before the references are dropped. Once both fields are
        // cleared, isAdAvailable returns false.
        rewardedAd?.destroy()
        rewardedAd = null
        rewardedAdListener = null
    }

    /**
     * Returns false while no ad is held; otherwise the answer comes from the SDK instance's
     * isReady.
     */
    override fun isAdAvailable(adData: AdData): Boolean = rewardedAd?.isReady ?: false

    override fun loadAd(
        adData: AdData,
        context: Context,
        listener: RewardedVideoAdListener,
    ) {
        IronLog.ADAPTER_API.verbose("placementId = ${adData.getString("placementId") ?: ""}")

        val serverData = adData.getServerData()
        // Without server data there is no bid to load, so the load fails as internal before any ad
        // instance is created.
        if (serverData.isNullOrEmpty()) {
            IronLog.INTERNAL.error("serverData is empty")
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "serverData is empty")
            return
        }

        val activeActivity = ContextProvider.getInstance().currentActiveActivity
        rewardedAdListener = VoodooRewardedListener(listener)
        // With no active activity, rewardedAd stays null, and that is reported below as a failed
        // load.
        rewardedAd = activeActivity?.let { AdnSdk.getRewardedAdInstance(it, rewardedAdListener!!) }

        val ad = rewardedAd
        if (ad == null) {
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1000, "Ad is null")
            return
        }
        // This only starts the load; the outcome arrives through the listener given to the
        // instance.
        ad.load(AdnAdRequest.AdBidRequest(AdnAdPlacement.REWARDED, serverData, AdnLoadTimeout.MEDIATION))
    }

    override fun showAd(
        adData: AdData,
        activity: Activity,
        listener: RewardedVideoAdListener,
    ) {
        IronLog.ADAPTER_API.verbose()
        // An ad that was never loaded or is not ready yet fails the show without calling the SDK.
        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad not available")
            return
        }
        // The elvis fallback covers rewardedAd having become null after the availability check.
        rewardedAd?.show() ?: listener.onAdShowFailed(1000, "Ad is null")
    }
}
