package com.ironsource.adapters.ogury

import android.content.Context

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ogury.ad.Ogury
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryMediation
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter

/**
 * Network adapter for Ogury, created by name by the mediation SDK: starts Ogury with the asset key
 * and hands its bid token to the ad-unit adapters.
 */
class OguryAdapter : LevelPlayBaseAdapter() {

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        val assetKey = adData.getString("assetKey")
        IronLog.ADAPTER_API.verbose("assetKey = ${assetKey.orEmpty()}")
        if (assetKey.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Missing params - assetKey")
            listener?.onInitFailed(IronSourceError.ERROR_CODE_INIT_FAILED, "Missing params - assetKey")
            return
        }
        Ogury.start(context.applicationContext, assetKey)
        listener?.onInitSuccess()
    }

    fun collectBiddingData(context: Context, biddingDataCallback: BiddingDataCallback) {
        // The token exists only once Ogury has started.
        val token = Ogury.getBidToken(context)
        if (token.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Failed to get token")
            biddingDataCallback.onFailure("Failed to get token")
            return
        }
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }

    override fun getNetworkSDKVersion() = Ogury.SDK_VERSION

    override fun getAdapterVersion() = ADAPTER_VERSION

    companion object {
        private const val ADAPTER_VERSION = "1.0.0"

        fun getMediation() = OguryMediation("LevelPlay", LevelPlay.getSdkVersion(), ADAPTER_VERSION)

        /** Ogury's no-fill code is a no fill; every other load error is internal. */
        fun getLoadErrorType(code: Int) =
            if (code == OguryAdError.NO_FILL) AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            else AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
    }
}
