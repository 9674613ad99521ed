package com.ironsource.adapters.smaato

import android.content.Context

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.logger.IronSourceError
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.ad.AdRequestParams
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter

/**
 * Network adapter for Smaato, created by name by the mediation SDK: starts Smaato with the
 * publisher id and hands its bidding token to the ad-unit adapters.
 */
class SmaatoAdapter : LevelPlayBaseAdapter() {

   override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
      val publisherId = adData.getString("publisherId")
      IronLog.ADAPTER_API.verbose(String.format("publisherId = %s", publisherId ?: ""))
      if (publisherId.isNullOrEmpty()) {
         val errorMessage = String.format("Missing params - %s", "publisherId")
         IronLog.INTERNAL.error(errorMessage)
         listener?.onInitFailed(IronSourceError.ERROR_CODE_INIT_FAILED, errorMessage)
         return
      }
      SmaatoSdk.init(context.applicationContext, publisherId)
      listener?.onInitSuccess()
   }

   fun collectBiddingData(context: Context, biddingDataCallback: BiddingDataCallback) {
      // The token exists only once Smaato has started.
      val token = SmaatoSdk.getBiddingToken(context)
      if (token.isNullOrEmpty()) {
         IronLog.INTERNAL.error("Failed to get token")
         biddingDataCallback.onFailure("Failed to get token")
         return
      }
      biddingDataCallback.onSuccess(mapOf("token" to token))
   }

   override fun getNetworkSDKVersion() = SmaatoSdk.VERSION

   override fun getAdapterVersion() = "1.0.0"

   companion object {
      /** The request for a bid payload, or null when Smaato refuses the payload. */
      fun getAdRequest(serverData: String): AdRequestParams? =
         try {
            AdRequestParams(serverData)
         } catch (e: IllegalArgumentException) {
            IronLog.INTERNAL.error("Failed to create AdRequestParams", e)
            null
         }
   }
}
