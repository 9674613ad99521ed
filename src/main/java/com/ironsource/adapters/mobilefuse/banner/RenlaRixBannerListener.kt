/*
 * Relays the banner network's listener callbacks to a LevelPlay BannerAdListener and logs each
 * event. A successful load hands back the stored banner view with its layout params. Errors and
 * no-fill both end as load failures, told apart by error type. Expiry, expand and collapse are
 * only logged.
 */
package com.ironsource.adapters.mobilefuse.banner

import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import com.renlarix.sdk.AdError
import com.renlarix.sdk.RenlaRixBannerAd

internal class RenlaRixBannerListener(
    private val listener: BannerAdListener,
    private val adView: RenlaRixBannerAd,
    private val layoutParams: FrameLayout.LayoutParams
) : RenlaRixBannerAd.Listener {

    override fun onAdLoaded() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess(adView as View, layoutParams)
    }

    override fun onAdError(error: AdError?) {
        // When error is null, the code falls back to 1000 and the message to generic text; no-fill
        // also reports 1000, so only the AdapterErrorType separates the two cases.
        val errorCode = error?.errorCode ?: 1000
        val errorMessage = error?.errorMessage ?: "Unknown error"
        IronLog.ADAPTER_CALLBACK.error("Failed to load/show, errorCode = $errorCode, errorMessage = $errorMessage")
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, errorCode, errorMessage)
    }

    override fun onAdExpired() {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdNotFilled() {
        val errorMessage = "Banner ad not filled"
        IronLog.ADAPTER_CALLBACK.verbose(errorMessage)
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1000, errorMessage)
    }

    override fun onAdExpanded() {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdCollapsed() {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdClicked() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdRendered() {
        IronLog.ADAPTER_CALLBACK.verbose()
        // A render counts as the banner being shown, so opened and then screen-presented both fire
        // here.
        listener.onAdOpened()
        listener.onAdScreenPresented()
    }
}
