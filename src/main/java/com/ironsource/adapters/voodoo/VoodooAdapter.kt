/*
 * Connects the mediation SDK to the Adn SDK. init sets the mediation type, starts the SDK and
 * reports the status it gets back to the listener. collectBiddingData asks the SDK for a bid token
 * for one placement and passes it on as the "token" entry of a map. getLoadError maps an Adn load
 * error to an adapter error type.
 */
package com.ironsource.adapters.voodoo

import android.content.Context

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter

import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnSdk

/**
 * Network adapter for Voodoo (the Adn SDK), created by name by the mediation SDK: initializes the
 * SDK and hands its bid token, per placement, to the ad-unit adapters.
 */
class VoodooAdapter : LevelPlayBaseAdapter() {

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        IronLog.ADAPTER_API.verbose()
        AdnSdk.setMediationType(AdnMediationType.LEVEL_PLAY)
        // The listener is answered from the SDK's status callback, not when initialize returns;
        // any status other than Success counts as a failure.
        AdnSdk.initialize(context.applicationContext) { status ->
            if (status == AdnInitializationStatus.Success) {
                listener?.onInitSuccess()
            } else {
                IronLog.INTERNAL.error("Init failed")
                listener?.onInitFailed(IronSourceError.ERROR_CODE_INIT_FAILED, "Init failed")
            }
        }
    }

    fun collectBiddingData(biddingDataCallback: BiddingDataCallback, placement: AdnAdPlacement) {
        // The token arrives in the callback. An empty token is reported through onFailure, and a
        // non-empty one as a one-entry map under "token".
        AdnSdk.getBidToken(placement) { token ->
            if (token.isEmpty()) {
                IronLog.INTERNAL.error("Failed to get token")
                biddingDataCallback.onFailure("Failed to get token")
            } else {
                biddingDataCallback.onSuccess(mapOf("token" to token))
            }
        }
    }

    /**
     * This is the version reported by the SDK at runtime.
     */
    override fun getNetworkSDKVersion() = AdnSdk.getVersion()

    override fun getAdapterVersion() = "1.0.0"

    companion object {
        /** The SDK's no fill is a no fill; every other load error is internal. */
        fun getLoadError(error: AdnAdError) =
            if (error == AdnAdError.NoFill) AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            else AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
    }
}
