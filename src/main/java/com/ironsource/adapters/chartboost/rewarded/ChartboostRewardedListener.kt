/*
 * Relays Chartboost rewarded-ad events to one mediation listener. Load results become load success
 * or failure, with the creative id attached when Chartboost supplies one. Clicks, impressions,
 * dismissals, rewards and show errors map to their mediation counterparts. Expiry and show
 * requests are only logged.
 */
package com.ironsource.adapters.chartboost.rewarded

import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ExpirationEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_CALLBACK

/**
 * Maps Chartboost rewarded callbacks onto the mediation listener; each instance forwards to one
 * load's listener.
 */
class ChartboostRewardedListener(private val listener: RewardedVideoAdListener) : RewardedCallback {
    /**
     * The click is forwarded even when Chartboost reports a click error. The error itself is only
     * logged.
     */
    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        ADAPTER_CALLBACK.verbose()
        error?.let { ADAPTER_CALLBACK.verbose("clickError = %s".format(it.toString())) }
        listener.onAdClicked()
    }

    override fun onAdDismiss(event: DismissEvent) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    /**
     * An expired ad is only logged, and the mediation listener is not told.
     */
    override fun onAdExpired(event: ExpirationEvent) {
        ADAPTER_CALLBACK.verbose()
    }

    /**
     * Worked cases: a NO_AD_FOUND cache error gives no fill, and any other cache error gives
     * internal, both with Chartboost's own numeric code. No error with ad id abc gives success
     * with creativeId abc. No error and no id gives a plain success.
     */
    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        val adID = event.adID
        ADAPTER_CALLBACK.verbose("creativeId = %s".format(adID.orEmpty()))
        if (error != null) {
            "error = %s".format(error.toString()).also {
                ADAPTER_CALLBACK.error(it)
                val type = if (error.code == CacheError.Code.NO_AD_FOUND) ADAPTER_ERROR_TYPE_NO_FILL else ADAPTER_ERROR_TYPE_INTERNAL
                listener.onAdLoadFailed(type, error.code.errorCode, error.toString())
            }
        } else if (adID.isNullOrEmpty()) {
            listener.onAdLoadSuccess()
        } else {
            listener.onAdLoadSuccess(mapOf("creativeId" to adID))
        }
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
        ADAPTER_CALLBACK.verbose()
    }

    /**
     * onAdShown fires with or without an error. Only an error is forwarded, as a show failure with
     * code 1000; a successful show reports nothing here.
     */
    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        ADAPTER_CALLBACK.verbose()
        error?.let {
            ADAPTER_CALLBACK.error("error = %s".format(it.toString()))
            listener.onAdShowFailed(1000, it.toString())
        }
    }

    /**
     * The mediation's opened event comes from the recorded impression, not from onAdShown.
     */
    override fun onImpressionRecorded(event: ImpressionEvent) {
        ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onRewardEarned(event: RewardEvent) {
        ADAPTER_CALLBACK.verbose("reward = %d".format(event.reward))
        listener.onAdRewarded()
    }
}
