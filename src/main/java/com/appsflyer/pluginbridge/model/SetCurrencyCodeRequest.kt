package com.appsflyer.pluginbridge.model

/**
 * Data class representing a setCurrencyCode RPC request.
 *
 * Sets the currency code.
 *
 * @property currencyCode The 3-character ISO 4217 currency code (e.g., "USD", "EUR")
 */
data class SetCurrencyCodeRequest(
    val currencyCode: String,
) : RpcRequest() {
    override val methodName: String = "setCurrencyCode"

    init {
        require(currencyCode.isNotEmpty()) {
            "currencyCode cannot be empty"
        }
        // Only length is checked, so "usd" or "X1Z" pass; the earlier empty check keeps a separate
        // message for blank input.
        require(currencyCode.length == CURRENCY_CODE_LENGTH) {
            "currencyCode must be a 3 character ISO 4217 code"
        }
    }

    private companion object {
        /**
         * A 3 here matches ISO 4217 alphabetic codes such as "USD" and "EUR".
         */
        const val CURRENCY_CODE_LENGTH = 3
    }
}
