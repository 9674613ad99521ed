package com.appsflyer.pluginbridge.model

/**
 * Sets out-of-store source information
 * @param sourceName The out-of-store source name
 */
data class SetOutOfStoreRequest(
    val sourceName: String
) : RpcRequest(id = null) {
    override val methodName: String = "setOutOfStore"
    
    init {
        // Construction throws IllegalArgumentException on an empty sourceName, so invalid input
        // fails here.
        require(sourceName.isNotEmpty()) { "sourceName cannot be empty" }
    }
}
