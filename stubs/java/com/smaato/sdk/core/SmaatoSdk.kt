// Stand-in for the Smaato SDK's entry point (an ad network that is not served): a start with the
// publisher id and a bidding token.
package com.smaato.sdk.core

import android.content.Context
import java.util.UUID

object SmaatoSdk {
    const val VERSION = "22.0.0"

    private var token: String? = null

    fun init(context: Context, publisherId: String) {
        if (token == null) token = UUID.randomUUID().toString()
    }

    val isInitialized get() = token != null

    /** Null until the SDK is started. */
    fun getBiddingToken(context: Context): String? = token
}
