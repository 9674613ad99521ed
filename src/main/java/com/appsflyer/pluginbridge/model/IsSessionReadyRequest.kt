package com.appsflyer.pluginbridge.model

/**
 * Check if SDK session is ready
 */
internal data object IsSessionReadyRequest : RpcRequest() {
    /**
     * The request has no fields, so one object instance serves every check of this kind.
     */
    override val methodName: String = "isSessionReady"
}
