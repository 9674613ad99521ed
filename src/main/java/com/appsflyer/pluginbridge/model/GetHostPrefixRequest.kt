/*
 * Singleton request with no parameters, identified only by the method name "getHostPrefix".
 */
package com.appsflyer.pluginbridge.model

data object GetHostPrefixRequest : RpcRequest() {
    override val methodName: String = "getHostPrefix"
}
