/*
 * Request for setUserPhone that keeps the country code and the number apart; both must be
 * non-empty.
 */
package com.appsflyer.pluginbridge.model

data class SetUserPhoneRequest(
    val countryCode: String,
    val phoneNumber: String
) : RpcRequest() {
    override val methodName: String = "setUserPhone"

    init {
        // The checks run in order, so when both values are empty the countryCode message is the
        // one thrown.
        require(countryCode.isNotEmpty()) { "countryCode cannot be empty" }
        require(phoneNumber.isNotEmpty()) { "phoneNumber cannot be empty" }
    }
}
