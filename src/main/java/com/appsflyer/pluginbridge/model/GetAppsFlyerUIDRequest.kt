/*
 * Singleton request with no parameters, identified only by the method name "getAppsFlyerUID".
 */
package com.appsflyer.pluginbridge.model

data object GetAppsFlyerUIDRequest : RpcRequest() {
    override val methodName: String = "getAppsFlyerUID"
}
