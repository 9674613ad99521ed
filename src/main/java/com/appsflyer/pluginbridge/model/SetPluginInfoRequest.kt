/*
 * Carries plugin name and version for setPluginInfo, with a null id.
 */
package com.appsflyer.pluginbridge.model

/**
 * Sets plugin metadata information
 */
data class SetPluginInfoRequest(
    val plugin: String,
    val pluginVersion: String
) : RpcRequest(id = null) {
    override val methodName: String = "setPluginInfo"
    
    init {
        // Each empty field throws IllegalArgumentException; plugin is checked first.
        require(plugin.isNotEmpty()) { "plugin cannot be empty" }
        require(pluginVersion.isNotEmpty()) { "pluginVersion cannot be empty" }
    }
}
