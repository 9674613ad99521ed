package com.appsflyer.pluginbridge.model

/**
 * Check if app is pre-installed
 */
internal data object IsPreInstalledAppRequest : RpcRequest() {
    /**
     * The request has no fields, so one object instance serves every check of this kind.
     */
    override val methodName: String = "isPreInstalledApp"
}
