// Stand-in for the Chartboost SDK's fullscreen ads (an ad network that is not served): an ad is cached
// from the bid response it is given (none, or "nofill": no ad found) once the SDK is started, and a
// show plays it through to the end; every callback is posted to the main looper, as the SDK does.
package com.chartboost.sdk.ads

import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import java.util.UUID

abstract class ChartboostAd(val location: String, private val callback: InterstitialCallback, val mediation: Mediation?) {
    private val handler = Handler(Looper.getMainLooper())
    private var adID: String? = null

    val isCached get() = adID != null

    fun cache() = cache("")

    fun cache(bidResponse: String) {
        handler.post {
            val error = when {
                !Chartboost.isSdkStarted -> CacheError(CacheError.Code.SESSION_NOT_STARTED)
                bidResponse.isEmpty() || bidResponse == "nofill" -> CacheError(CacheError.Code.NO_AD_FOUND)
                else -> null
            }
            if (error == null) adID = UUID.nameUUIDFromBytes(bidResponse.toByteArray()).toString()
            callback.onAdLoaded(CacheEvent(adID), error)
        }
    }

    fun show() {
        handler.post { play() }
    }

    private fun play() {
        val id = adID
        val event = ShowEvent(id)
        callback.onAdRequestedToShow(event)
        if (id == null) {
            callback.onAdShown(event, ShowError("no ad cached"))
            return
        }
        adID = null
        callback.onAdShown(event, null)
        callback.onImpressionRecorded(ImpressionEvent(id))
        callback.onAdClicked(ClickEvent(id), null)
        if (callback is RewardedCallback) callback.onRewardEarned(RewardEvent(id, 1))
        callback.onAdDismiss(DismissEvent(id))
    }
}

class Interstitial(location: String, callback: InterstitialCallback, mediation: Mediation?) :
    ChartboostAd(location, callback, mediation)

class Rewarded(location: String, callback: RewardedCallback, mediation: Mediation?) :
    ChartboostAd(location, callback, mediation)
