// Stand-in for the attribution SDK's deep-link types (AppsFlyer's DeepLinkListener, DeepLinkResult,
// DeepLink; see stubs/java/com/appsflyer/AppsFlyerLib.kt).
package com.appsflyer.share.deeplink

import org.json.JSONObject

fun interface DeepLinkListener {
    fun onDeepLinking(result: DeepLinkResult)
}

class DeepLinkResult(val status: Status, val error: Error?, val deepLink: DeepLink?) {
    enum class Status { FOUND, NOT_FOUND, ERROR }

    enum class Error { DEVELOPER_ERROR }
}

class DeepLink(val clickEvent: JSONObject)
