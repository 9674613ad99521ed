package com.appsflyer.pluginbridge.model

/**
 * Sets the user email
 * @param email The user's email address
 */
data class SetUserEmailRequest(
    val email: String
) : RpcRequest(id = null) {
    override val methodName: String = "setUserEmail"
    
    init {
        // Only emptiness is checked; the address format is never validated here.
        require(email.isNotEmpty()) { "email cannot be empty" }
    }
}
