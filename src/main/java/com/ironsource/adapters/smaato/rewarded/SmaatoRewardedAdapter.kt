/*
 * Connects a LevelPlay rewarded-video ad unit to Smaato's rewarded interstitial SDK. Bidding data
 * is delegated to the shared network adapter. Loading checks the adspace ID and server data,
 * builds request parameters through SmaatoAdapter, then starts the Smaato load on the main thread
 * with a SmaatoRewardedListener. The single rewardedAd field, filled through setRewardedAd and
 * cleared by destroyAd, drives both availability checks and showing.
 */
package com.ironsource.adapters.smaato.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.ironsource.adapters.smaato.SmaatoAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.smaato.sdk.rewarded.RewardedInterstitial
import com.smaato.sdk.rewarded.RewardedInterstitialAd
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

import java.lang.ref.WeakReference

class SmaatoRewardedAdapter(networkSettings: NetworkSettings) :
   LevelPlayBaseRewardedVideo<SmaatoAdapter>(networkSettings) {

   /**
    * Smaato load and show calls are posted here, so they run on the main looper whatever thread
    * calls in.
    */
   private val mainHandler = Handler(Looper.getMainLooper())
   /**
    * Stays null until setRewardedAd stores an ad, and destroyAd resets it, so isAdAvailable then
    * returns false.
    */
   private var rewardedAd: RewardedInterstitialAd? = null

   override fun collectBiddingData(adData: AdData?, context: Context, biddingDataCallback: BiddingDataCallback) {
      IronLog.ADAPTER_API.verbose()
      // see getNetworkAdapter in LevelPlayBaseRewardedVideo
      val networkAdapter = networkAdapter
      // Without a network adapter the callback gets a failure at once, so the bid request is still
      // answered.
      if (networkAdapter == null) {
         IronLog.INTERNAL.error("adapter is not available")
         biddingDataCallback.onFailure("adapter is not available")
         return
      }
      networkAdapter.collectBiddingData(context, biddingDataCallback)
   }

   override fun destroyAd(adData: AdData) {
      IronLog.ADAPTER_API.verbose()
      rewardedAd = null
   }

   /**
    * Returns false both when no ad is stored and when the stored ad reports it cannot be
    * presented.
    */
   override fun isAdAvailable(adData: AdData): Boolean =
      rewardedAd?.isAvailableForPresentation == true

   override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
      val adspaceId = adData.getString("adspaceID")
      IronLog.ADAPTER_API.verbose(String.format("adspaceID = %s", adspaceId ?: ""))
      // Null and empty IDs are both rejected with code 1002, the same code used for missing server
      // data.
      if (adspaceId.isNullOrEmpty()) {
         val errorMessage = String.format("Missing params - %s", "adspaceID")
         IronLog.INTERNAL.error(errorMessage)
         listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
         return
      }

      val serverData = adData.serverData
      if (serverData.isNullOrEmpty()) {
         val errorMessage = String.format("Missing params - %s", "serverData")
         IronLog.INTERNAL.error(errorMessage)
         listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
         return
      }

      val requestParams = SmaatoAdapter.getAdRequest(serverData)
      if (requestParams == null) {
         val errorMessage = "Error while creating Smaato AdRequestParams"
         IronLog.INTERNAL.error(errorMessage)
         listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1000, errorMessage)
         return
      }

      // The listener holds the adapter weakly, so a pending load does not keep the adapter
      // reachable by itself.
      val smaatoListener = SmaatoRewardedListener(listener, WeakReference(this))

      mainHandler.post {
         RewardedInterstitial.loadAd(adspaceId, smaatoListener, requestParams)
      }
   }

   internal fun setRewardedAd(ad: RewardedInterstitialAd) {
      rewardedAd = ad
   }

   override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
      IronLog.ADAPTER_API.verbose()
      if (!isAdAvailable(adData)) {
         listener.onAdShowFailed(1001, "Ad is not available")
         return
      }

      mainHandler.post {
         // The safe call matters because destroyAd may clear the ad between posting and running.
         rewardedAd?.showAd()
      }
   }
}
