/*
 * Starts Chartboost with the app id and signature passed by the mediation SDK, and reads
 * Chartboost's bidder token for bidding. init reports its outcome to the listener it is given. The
 * companion builds the mediation description sent to Chartboost, using the mediation SDK version
 * and this adapter's version.
 */
package com.ironsource.adapters.chartboost

import android.content.Context

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_API
import com.ironsource.mediationsdk.logger.IronLog.INTERNAL
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter

/**
 * Network adapter for Chartboost, created by name by the mediation SDK: starts Chartboost with the
 * app's keys and hands its bidder token to the ad-unit adapters.
 */
class ChartboostAdapter : LevelPlayBaseAdapter() {

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        val appId = adData.getString("appID")
        val appSignature = adData.getString("appSignature")
        ADAPTER_API.verbose("appID = %s".format(appId.orEmpty()))
        // A missing or empty key fails init. The message names appID when appID is missing,
        // otherwise appSignature, so when both are missing it names only appID.
        if (appId.isNullOrEmpty() || appSignature.isNullOrEmpty()) {
            "Missing params - %s".format(if (appId.isNullOrEmpty()) "appID" else "appSignature").also {
                INTERNAL.error(it)
                listener?.onInitFailed(IronSourceError.ERROR_CODE_INIT_FAILED, it)
            }
            return
        }
        // Success is reported right after the start call, without waiting for any completion from
        // Chartboost.
        Chartboost.startWithAppId(context.applicationContext, appId, appSignature)
        listener?.onInitSuccess()
    }

    fun collectBiddingData(biddingDataCallback: BiddingDataCallback) {
        // The token exists only once Chartboost has started.
        val token = Chartboost.bidderToken
        // A null or empty token fails the callback. Otherwise the token is sent in a one-entry map
        // under the key token.
        if (token.isNullOrEmpty()) {
            INTERNAL.error("Failed to get token")
            biddingDataCallback.onFailure("Failed to get token")
            return
        }
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }

    override fun getNetworkSDKVersion() = Chartboost.SDK_VERSION

    override fun getAdapterVersion() = ADAPTER_VERSION

    companion object {
        private const val ADAPTER_VERSION = "1.0.0"

        /**
         * Identifies this mediation to Chartboost by the mediation SDK's version together with
         * this adapter's version.
         */
        fun getMediation() = Mediation("LevelPlay", LevelPlay.getSdkVersion(), ADAPTER_VERSION)
    }
}
