package com.appsflyer.pluginbridge.model

/**
 * Carries the login id as a Long, so any range or format check is left to whatever handles
 * "setUserFbLoginId".
 */
data class SetUserFbLoginIdRequest(val fbLoginId: Long) : RpcRequest() {
    override val methodName: String = "setUserFbLoginId"
}
