package com.ironsource.adapters.mobilefuse

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.renlarix.sdk.RenlaRix
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter

/**
 * Network adapter for MobileFuse, created by name by the mediation SDK: starts the SDK and hands
 * its bidding token to the ad-unit adapters.
 */
class MobileFuseAdapter : LevelPlayBaseAdapter() {

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        IronLog.ADAPTER_API.verbose()
        RenlaRix.init(context.applicationContext)
        listener?.onInitSuccess()
    }

    fun collectBiddingData(context: Context, biddingDataCallback: BiddingDataCallback) {
        // The token exists only once the SDK has started.
        val token = RenlaRix.getBiddingToken(context)
        if (token.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Failed to get token")
            biddingDataCallback.onFailure("Failed to get token")
            return
        }
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }

    override fun getNetworkSDKVersion() = RenlaRix.SDK_VERSION

    override fun getAdapterVersion() = "1.0.0"
}
