// Stand-in for the Verve HyBid SDK's rewarded ad (an ad network that is not served): it is prepared
// from the bid markup it is given (empty or "nofill": no fill) once the SDK is started, and a show
// plays it through to the end; every callback is posted to the main looper, as the SDK does.
package net.pubnative.lite.sdk.rewarded

import android.content.Context
import android.os.Handler
import android.os.Looper
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.HyBidErrorCode

class HyBidRewardedAd(val context: Context, val zoneId: String, private var listener: Listener?) {
    interface Listener {
        fun onRewardedLoaded()
        fun onRewardedLoadFailed(error: Throwable?)
        fun onRewardedOpened()
        fun onRewardedClick()
        fun onReward()
        fun onRewardedClosed()
    }

    private val handler = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    fun prepareAd(adm: String) {
        handler.post {
            when {
                !HyBid.isInitialized -> listener?.onRewardedLoadFailed(HyBidError(HyBidErrorCode.NOT_INITIALISED))
                adm.isEmpty() || adm == "nofill" -> listener?.onRewardedLoadFailed(HyBidError(HyBidErrorCode.NO_FILL))
                else -> { isReady = true; listener?.onRewardedLoaded() }
            }
        }
    }

    fun show() {
        handler.post {
            if (!isReady) return@post
            isReady = false
            listener?.onRewardedOpened()
            listener?.onRewardedClick()
            listener?.onReward()
            listener?.onRewardedClosed()
        }
    }

    fun destroy() {
        isReady = false
        listener = null
    }
}
