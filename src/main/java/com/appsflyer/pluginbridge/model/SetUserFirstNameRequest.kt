/*
 * Request for setUserFirstName; an empty firstName makes construction throw
 * IllegalArgumentException.
 */
package com.appsflyer.pluginbridge.model

data class SetUserFirstNameRequest(val firstName: String) : RpcRequest() {
    override val methodName: String = "setUserFirstName"

    init {
        // A name of only spaces is not empty, so it passes this check.
        require(firstName.isNotEmpty()) { "firstName cannot be empty" }
    }
}
