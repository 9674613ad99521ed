/*
 * Request for setUserLastName; an empty lastName makes construction throw
 * IllegalArgumentException.
 */
package com.appsflyer.pluginbridge.model

data class SetUserLastNameRequest(val lastName: String) : RpcRequest() {
    override val methodName: String = "setUserLastName"

    init {
        // A name of only spaces is not empty, so it passes this check.
        require(lastName.isNotEmpty()) { "lastName cannot be empty" }
    }
}
