/*
 * Holds one ad revenue record for logAdRevenue; construction throws IllegalArgumentException when
 * a network name or the currency code is invalid.
 */
package com.appsflyer.pluginbridge.model

// MARK: - Ad Revenue

/**
 * Log ad revenue
 */
internal data class LogAdRevenueRequest(
    val monetizationNetwork: String,
    val mediationNetwork: String,
    val currencyIso4217Code: String,
    val revenue: Double,
    val additionalParameters: Map<String, Any>?,
) : RpcRequest() {
    override val methodName: String = "logAdRevenue"

    init {
        require(monetizationNetwork.isNotEmpty()) { "monetizationNetwork cannot be empty" }
        require(mediationNetwork.isNotEmpty()) { "mediationNetwork cannot be empty" }
        require(currencyIso4217Code.isNotEmpty()) { "currencyIso4217Code cannot be empty" }
        // Only the length is checked, so a three-character code such as "USD" passes while "US"
        // fails; letters and case are not checked.
        require(currencyIso4217Code.length == CURRENCY_CODE_LENGTH) { "currencyIso4217Code must be a 3 character ISO 4217 code" }
    }

    private companion object {
        const val CURRENCY_CODE_LENGTH = 3
    }
}
