/*
 * Request holding the deep link path list, sent under the method name
 * "addPushNotificationDeepLinkPath".
 */
package com.appsflyer.pluginbridge.model

data class AddPushNotificationDeepLinkPathRequest(
    val deepLinkPath: List<String>,
) : RpcRequest() {

    init {
        // Throws IllegalArgumentException during construction, so no instance ever holds an empty
        // path list.
        require(deepLinkPath.isNotEmpty()) { "deepLinkPath cannot be empty" }
    }
    override val methodName: String = "addPushNotificationDeepLinkPath"
}
