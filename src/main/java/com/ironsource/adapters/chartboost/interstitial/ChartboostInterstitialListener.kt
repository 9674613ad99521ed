/*
 * Turns Chartboost interstitial callbacks into calls on the mediation listener. A cache result
 * becomes load success or failure, a recorded impression becomes opened, a dismiss becomes closed,
 * and clicks pass straight through. Expiration and show-requested events are only logged. A show
 * error is reported as a show failure with code 1000. A show without an error sends nothing here,
 * because opening is signalled from onImpressionRecorded.
 */
package com.ironsource.adapters.chartboost.interstitial

import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ExpirationEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_CALLBACK

class ChartboostInterstitialListener(private val listener: InterstitialAdListener) : InterstitialCallback {
    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        ADAPTER_CALLBACK.verbose()
        // A click error is only logged, and the click is forwarded either way.
        error?.let { ADAPTER_CALLBACK.verbose("clickError = %s".format(it.toString())) }
        listener.onAdClicked()
    }

    override fun onAdDismiss(event: DismissEvent) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    /**
     * Expiry is logged and not forwarded to the listener.
     */
    override fun onAdExpired(event: ExpirationEvent) {
        ADAPTER_CALLBACK.verbose()
    }

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        val adID = event.adID
        ADAPTER_CALLBACK.verbose("creativeId = %s".format(adID.orEmpty()))
        if (error != null) {
            "error = %s".format(error.toString()).also {
                ADAPTER_CALLBACK.error(it)
                // NO_AD_FOUND maps to no-fill and every other cache error maps to internal; in
                // both cases Chartboost's numeric code is passed through.
                val type = if (error.code == CacheError.Code.NO_AD_FOUND) ADAPTER_ERROR_TYPE_NO_FILL else ADAPTER_ERROR_TYPE_INTERNAL
                listener.onAdLoadFailed(type, error.code.errorCode, error.toString())
            }
        } else {
            // The creative ID is sent as extra data only when present, so a null or empty ID gives
            // the plain success call.
            if (adID.isNullOrEmpty()) {
                listener.onAdLoadSuccess()
            } else {
                val adData = mapOf("creativeId" to adID)
                listener.onAdLoadSuccess(adData)
            }
        }
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
        ADAPTER_CALLBACK.verbose()
    }

    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        ADAPTER_CALLBACK.verbose()
        // Only a failed show reaches the listener; a successful one is reported later through
        // onImpressionRecorded.
        error?.let {
            ADAPTER_CALLBACK.error("error = %s".format(it.toString()))
            listener.onAdShowFailed(1000, it.toString())
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }
}
