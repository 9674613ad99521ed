/*
 * Singleton request with no parameters, identified only by the method name "getOutOfStore".
 */
package com.appsflyer.pluginbridge.model

data object GetOutOfStoreRequest : RpcRequest() {
    override val methodName: String = "getOutOfStore"
}
