package com.appsflyer.pluginbridge.model

/**
 * Sets partner-specific data
 * @param partnerId The partner ID
 * @param data The partner data as key-value pairs
 */
data class SetPartnerDataRequest(
    val partnerId: String,
    val data: Map<String, Any>
) : RpcRequest(id = null) {
    override val methodName: String = "setPartnerData"
    
    init {
        // Only partnerId is checked; an empty data map is accepted and its values may be of any
        // type.
        require(partnerId.isNotEmpty()) { "partnerId cannot be empty" }
    }
}
