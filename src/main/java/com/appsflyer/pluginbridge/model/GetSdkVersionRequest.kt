package com.appsflyer.pluginbridge.model

// MARK: - State Requests

/**
 * Get AppsFlyer SDK version
 */
internal data object GetSdkVersionRequest : RpcRequest() {
    /**
     * The request carries no parameters, so a single shared object stands for every call of this
     * method.
     */
    override val methodName: String = "getSdkVersion"
}
