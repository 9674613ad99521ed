/*
 * Request carrying a single anonymization flag under the method name "anonymizeUser".
 */
package com.appsflyer.pluginbridge.model

data class AnonymizeUserRequest(
    val shouldAnonymize: Boolean,
) : RpcRequest() {

    override val methodName: String = "anonymizeUser"
}
