// Stand-in for the attribution SDK's request listener (AppsFlyer's AppsFlyerRequestListener; see
// stubs/java/com/appsflyer/AppsFlyerLib.kt).
package com.appsflyer.share.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()
    fun onError(errorCode: Int, errorDesc: String)
}
