/*
 * Singleton request with no parameters, identified only by the method name "getAttributionId".
 */
package com.appsflyer.pluginbridge.model

data object GetAttributionIdRequest : RpcRequest() {
    override val methodName: String = "getAttributionId"
}
