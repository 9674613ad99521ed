/*
 * Receives the consume result for one product and forwards it to Unity through the owning
 * InAppPurchases' proxy listener. OK becomes ConsumeSucceeded, and any other code becomes
 * ConsumeFailed with the readable response name.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.zalvaza.inapppurchases.google.InAppPurchases;

/**
 * Called once a consume has been made, reports to Unity
 */
public class ConsumeListener implements ConsumeResponseListener
{
    // The InAppPurchases that spawned this Listener
    private final InAppPurchases inAppPurchases;
    private final String productId;
    private final String requestId;

    public ConsumeListener(InAppPurchases inAppPurchases, String productId, String requestId)
    {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
        this.requestId = requestId;
    }

    /**
     * The token sent to Unity comes from this callback, not from the listener, so only the product
     * id and request id must be supplied at construction.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        int responseCode = billingResult.getResponseCode();
        Log.i("InAppPurchases", String.format("ConsumeListener::onConsumeResponse responseCode: %s productId: %s", InAppPurchases.getBillingResponse(responseCode), productId));

        if (responseCode == BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().ConsumeSucceeded(productId, purchaseToken, requestId);
        }
        else
        {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, purchaseToken, requestId, InAppPurchases.getBillingResponse(responseCode));
        }
    }
}
