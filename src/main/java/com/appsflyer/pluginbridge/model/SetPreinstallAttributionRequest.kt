package com.appsflyer.pluginbridge.model

/**
 * Sets preinstall attribution data
 * @param mediaSource The media source
 * @param campaign The campaign name
 * @param siteId The site ID
 */
data class SetPreinstallAttributionRequest(
    val mediaSource: String,
    val campaign: String,
    val siteId: String
) : RpcRequest(id = null) {
    override val methodName: String = "setPreinstallAttribution"
    
    init {
        // Only mediaSource must be non-empty; campaign and siteId may be empty strings and still
        // pass.
        require(mediaSource.isNotEmpty()) { "mediaSource cannot be empty" }
    }
}
