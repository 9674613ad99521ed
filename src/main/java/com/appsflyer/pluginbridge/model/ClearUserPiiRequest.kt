/*
 * Singleton request with no parameters, identified only by the method name "clearUserPii".
 */
package com.appsflyer.pluginbridge.model

data object ClearUserPiiRequest : RpcRequest() {
    override val methodName: String = "clearUserPii"
}
