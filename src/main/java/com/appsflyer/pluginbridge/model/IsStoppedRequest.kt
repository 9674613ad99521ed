package com.appsflyer.pluginbridge.model

/**
 * Check if SDK is stopped
 */
internal data object IsStoppedRequest : RpcRequest() {
    /**
     * The request has no fields, so one object instance serves every check of this kind.
     */
    override val methodName: String = "isStopped"
}
