/*
 * Receives the acknowledge result for one purchase and reports it to Unity through the proxy
 * listener of the InAppPurchases that created it. The product id, token and request id captured at
 * construction are passed back unchanged. An OK response code becomes AcknowledgeSucceeded, and
 * every other code becomes AcknowledgeFailed.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;

/**
 * Called once an Acknowledge has been made, reports to Unity
 */
public class AcknowledgeListener implements AcknowledgePurchaseResponseListener
{
    // The InAppPurchases that spawned this Listener
    private final InAppPurchases inAppPurchases;
    private final String productId;
    private final String token;
    private final String requestId;

    /**
     * The three strings are stored as given, so Unity receives exactly these values and can match
     * the outcome to the request that started the acknowledge.
     */
    public AcknowledgeListener(InAppPurchases inAppPurchases, String productId, String purchaseToken, String requestId)
    {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
        this.token = purchaseToken;
        this.requestId = requestId;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {
        int responseCode = billingResult.getResponseCode();
        Log.d("InAppPurchases", String.format("AcknowledgeListener::onAcknowledgePurchaseResponse responseCode: %s", InAppPurchases.getBillingResponse(responseCode)));

        if (responseCode == BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().AcknowledgeSucceeded(productId, token, requestId);
        }
        else
        {
            // The failure reason is the readable name from getBillingResponse, not the numeric
            // response code.
            inAppPurchases.getUnityProxyListener().AcknowledgeFailed(productId, token, requestId, InAppPurchases.getBillingResponse(responseCode));
        }
    }
}
