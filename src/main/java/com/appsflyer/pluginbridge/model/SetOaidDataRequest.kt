package com.appsflyer.pluginbridge.model

/**
 * Sets OAID data
 * @param oaid The OAID value
 */
data class SetOaidDataRequest(
    val oaid: String
) : RpcRequest(id = null) {
    override val methodName: String = "setOaidData"
    
    init {
        // Only an empty string is rejected here; a blank value like " " still passes.
        require(oaid.isNotEmpty()) { "oaid cannot be empty" }
    }
}
