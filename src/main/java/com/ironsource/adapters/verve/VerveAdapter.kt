package com.ironsource.adapters.verve

import android.content.Context

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter

import net.pubnative.lite.sdk.HyBid

/**
 * Network adapter for Verve, created by name by the mediation SDK: starts HyBid with the app token
 * and hands its bid token to the ad-unit adapters.
 */
class VerveAdapter : LevelPlayBaseAdapter() {

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        val appToken = adData.getString("appToken")
        IronLog.ADAPTER_API.verbose(String.format("appToken = %s", appToken ?: ""))
        if (appToken.isNullOrEmpty()) {
            val errorMessage = String.format("Missing params - %s", "appToken")
            IronLog.INTERNAL.error(errorMessage)
            listener?.onInitFailed(IronSourceError.ERROR_CODE_INIT_FAILED, errorMessage)
            return
        }
        HyBid.initialize(appToken, context.applicationContext)
        listener?.onInitSuccess()
    }

    fun collectBiddingData(biddingDataCallback: BiddingDataCallback) {
        // The token exists only once HyBid has started.
        val token = HyBid.getBidToken()
        if (token.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Failed to get token")
            biddingDataCallback.onFailure("Failed to get token")
            return
        }
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }

    override fun getNetworkSDKVersion() = HyBid.VERSION

    override fun getAdapterVersion() = "1.0.0"
}
