/*
 * Loads bidding banners through RenlaRixBannerAd for the mediation SDK. loadAd checks the
 * placement id and the server payload, then builds centred layout params from the requested size.
 * It hands those params and the banner to a RenlaRixBannerListener. destroyAd destroys the banner
 * it holds, and bidding data comes from the shared MobileFuseAdapter.
 */
package com.ironsource.adapters.mobilefuse.banner

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.ironsource.adapters.mobilefuse.MobileFuseAdapter
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.renlarix.sdk.RenlaRixBannerAd
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseBanner

internal class MobileFuseBannerAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseBanner<MobileFuseAdapter>(networkSettings) {

    /**
     * The banner from the latest loadAd. It is null before any load and after destroyAd.
     */
    private var bannerAd: RenlaRixBannerAd? = null

    override fun loadAd(adData: AdData, activity: Activity, bannerSize: ISBannerSize, listener: BannerAdListener) {
        val placementId = adData.getString("placementId")
        IronLog.ADAPTER_API.verbose("placementId = ${placementId.orEmpty()}")

        val serverData = adData.serverData
        // Both values are required. The message names placementId when that is missing, otherwise
        // serverData, and either case fails as an internal error with code 1002.
        if (placementId.isNullOrEmpty() || serverData.isNullOrEmpty()) {
            val errorMessage = "Missing params - ${if (placementId.isNullOrEmpty()) "placementId" else "serverData"}"
            IronLog.INTERNAL.error(errorMessage)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
            return
        }

        // The banner keeps the size asked for, in pixels, centred in the mediation's container.
        val metrics = activity.resources.displayMetrics
        // Example: a 320x50 dp banner on a screen of density 2.0 gives 640x100 pixel params.
        // applyDimension does the conversion and toInt truncates any fraction.
        val layoutParams = FrameLayout.LayoutParams(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerSize.width.toFloat(), metrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerSize.height.toFloat(), metrics).toInt(),
            Gravity.CENTER
        )
        // The listener is attached before loading starts, and it receives the banner and the
        // params it needs to place it.
        bannerAd = RenlaRixBannerAd(activity, placementId).apply {
            setListener(RenlaRixBannerListener(listener, this, layoutParams))
            loadAdFromBiddingToken(serverData)
        }
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        bannerAd?.destroy()
        bannerAd = null
    }

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // When the network adapter is missing, the callback still gets a failure, so every bidding
        // request is answered.
        networkAdapter?.let {
            it.collectBiddingData(context, biddingDataCallback)
        } ?: run {
            IronLog.INTERNAL.error("Network adapter is null")
            biddingDataCallback.onFailure("Network adapter is null")
        }
    }
}
