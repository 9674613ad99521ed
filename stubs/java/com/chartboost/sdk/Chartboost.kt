// Stand-in for the Chartboost SDK's entry point (an ad network that is not served): a start with the
// app's keys, the bidder token and the mediation descriptor, only as the adapters call them.
package com.chartboost.sdk

import android.content.Context
import java.util.UUID

object Chartboost {
    const val SDK_VERSION = "9.0.0"

    /** The bidder token of this session, set by a start with both keys; null before. */
    var bidderToken: String? = null
        private set

    fun startWithAppId(context: Context, appId: String, appSignature: String) {
        if (bidderToken == null) bidderToken = UUID.randomUUID().toString()
    }

    val isSdkStarted get() = bidderToken != null
}

/** Names the mediation that loads the ads. */
class Mediation(val mediationType: String, val libraryVersion: String, val adapterVersion: String)
