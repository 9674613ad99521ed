/*
 * Callbacks the billing bridge uses to report results to Unity: failure and success pairs for each
 * request, plus PurchaseUpdated for purchase outcomes, failures included.
 */
package com.zalvaza.inapppurchases.google;

import com.zalvaza.inapppurchases.google.data.Purchase;

public interface UnityProxyListener {
    void AcknowledgeFailed(String productId, String purchaseToken, String requestId, String error);

    void AcknowledgeSucceeded(String productId, String purchaseToken, String requestId);

    void ConsumeFailed(String productId, String purchaseToken, String requestId, String error);

    void ConsumeSucceeded(String productId, String purchaseToken, String requestId);

    void InitializeFailed(String error);

    void InitializeSucceeded();

    void PurchaseUpdated(Purchase purchase);

    void QueryInventoryFailed(String error);

    void QueryInventorySucceeded();

    /**
     * Sent before the connection attempt, so it precedes the matching failure or success.
     */
    void QueryPurchasesStarted(String requestId);

    void QueryPurchasesFailed(String requestId, String error);

    void QueryPurchasesSucceeded(String requestId);
}
