// Stand-in for the Verve HyBid SDK's entry point and errors (an ad network that is not served): a
// start with the app token, a bid token, and the error a failed load reports.
package net.pubnative.lite.sdk

import android.content.Context
import java.util.UUID

object HyBid {
    const val VERSION = "3.0.0"

    private var token: String? = null

    fun initialize(appToken: String, context: Context) {
        if (token == null) token = UUID.randomUUID().toString()
    }

    val isInitialized get() = token != null

    /** Null until the SDK is started. */
    fun getBidToken(): String? = token
}

enum class HyBidErrorCode(val code: Int, val message: String?) {
    NOT_INITIALISED(2, "The SDK is not initialised"),
    NO_FILL(1, "No fill")
}

class HyBidError(val errorCode: HyBidErrorCode?) : Exception(errorCode?.message)
