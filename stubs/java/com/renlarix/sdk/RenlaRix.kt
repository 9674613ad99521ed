// Stand-in for the MobileFuse ("RenlaRix") SDK (an ad network that is not served): a start, a bidding
// token, and rewarded and banner ads loaded from the bidding token they are given (empty or
// "nofill": not filled) once the SDK is started. A rewarded show plays the ad through to the end; a
// banner is rendered when it is attached to a window and reports a click on it. Every callback is
// posted to the main looper, as the SDK does.
package com.renlarix.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import java.util.UUID

object RenlaRix {
    const val SDK_VERSION = "1.9.0"

    private var token: String? = null

    fun init(context: Context) {
        if (token == null) token = UUID.randomUUID().toString()
    }

    internal val isInitialized get() = token != null

    /** Null until the SDK is started. */
    fun getBiddingToken(context: Context): String? = token
}

class AdError(val errorCode: Int, val errorMessage: String?) {
    companion object {
        val NOT_INITIALIZED = AdError(1, "SDK not initialized")
    }
}

object StabilityHelper {
    fun logException(source: Any, t: Throwable) {
        Log.e("RenlaRix", source.javaClass.name, t)
    }
}

private fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

/** Loads from a bidding token; [onLoaded] runs when an ad came. */
private fun load(token: String, onLoaded: () -> Unit, onNotFilled: () -> Unit, onError: (AdError) -> Unit) = post {
    when {
        !RenlaRix.isInitialized -> onError(AdError.NOT_INITIALIZED)
        token.isEmpty() || token == "nofill" -> onNotFilled()
        else -> onLoaded()
    }
}

class RenlaRixRewardedAd(val context: Context, val placementId: String) {
    interface Listener {
        fun onAdLoaded()
        fun onAdNotFilled()
        fun onAdError(error: AdError?)
        fun onAdRendered()
        fun onAdClicked()
        fun onUserEarnedReward()
        fun onAdClosed()
    }

    private var listener: Listener? = null
    private var loaded = false

    fun setListener(listener: Listener?) { this.listener = listener }

    fun loadAdFromBiddingToken(token: String) {
        load(token, { loaded = true; listener?.onAdLoaded() }, { listener?.onAdNotFilled() }, { listener?.onAdError(it) })
    }

    fun _isLoaded() = loaded

    fun showAd() {
        post {
            if (!loaded) return@post
            loaded = false
            listener?.onAdRendered()
            listener?.onAdClicked()
            listener?.onUserEarnedReward()
            listener?.onAdClosed()
        }
    }
}

class RenlaRixBannerAd(context: Context, val placementId: String) : FrameLayout(context) {
    interface Listener {
        fun onAdLoaded()
        fun onAdError(error: AdError?)
        fun onAdExpired()
        fun onAdNotFilled()
        fun onAdExpanded()
        fun onAdCollapsed()
        fun onAdClicked()
        fun onAdRendered()
    }

    private var listener: Listener? = null
    private var loaded = false
    private var rendered = false

    init {
        setOnClickListener { if (loaded) listener?.onAdClicked() }
    }

    fun setListener(listener: Listener?) { this.listener = listener }

    fun loadAdFromBiddingToken(token: String) {
        load(token, { loaded = true; listener?.onAdLoaded() }, { listener?.onAdNotFilled() }, { listener?.onAdError(it) })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded && !rendered) post { rendered = true; listener?.onAdRendered() }
    }

    fun destroy() {
        listener = null
        loaded = false
    }
}
