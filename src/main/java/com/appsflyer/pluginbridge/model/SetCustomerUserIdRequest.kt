package com.appsflyer.pluginbridge.model

/**
 * Model class for setCustomerUserId RPC request.
 * Sets the customer user ID.
 *
 * @property customerId Unique customer identifier
 */
data class SetCustomerUserIdRequest(
    val customerId: String,
) : RpcRequest() {
    override val methodName: String = "setCustomerUserId"

    init {
        // Blank input fails construction with IllegalArgumentException; whitespace-only IDs still
        // pass.
        require(customerId.isNotEmpty()) {
            "customerId cannot be empty"
        }
    }
}
