package com.appsflyer.pluginbridge.model

/**
 * Request to validate and log an in-app purchase
 *
 * @property purchaseType The type of purchase
 * @property purchaseToken The token of the purchase
 * @property productId The product identifier of the purchase
 * @property additionalParameters Optional additional parameters
 */
data class ValidateAndLogInAppPurchaseRequest(
    val purchaseType: String,
    val purchaseToken: String,
    val productId: String,
    val additionalParameters: Map<String, String>?
) : RpcRequest() {
    override val methodName: String = "validateAndLogInAppPurchase"

    /**
     * All three strings must be non-empty or construction throws IllegalArgumentException at the
     * first failing check, in the order shown. additionalParameters is not checked: null and an
     * empty map are both accepted.
     */
    init {
        require(purchaseType.isNotEmpty()) { "purchaseType cannot be empty" }
        require(purchaseToken.isNotEmpty()) { "purchaseToken cannot be empty" }
        require(productId.isNotEmpty()) { "productId cannot be empty" }
    }
}
