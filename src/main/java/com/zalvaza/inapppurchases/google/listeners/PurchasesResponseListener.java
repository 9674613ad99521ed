package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zalvaza.inapppurchases.google.InAppPurchases;

import java.util.List;

/**
 * Called once a purchases query has completed
 */
public final class PurchasesResponseListener implements com.android.billingclient.api.PurchasesResponseListener
{
    // The InAppPurchases that spawned this Listener
    private final InAppPurchases inAppPurchases;
    // The requestId that UnityProxyListener then references to match successful/error results to the request
    private final String requestId;
    // The number of purchases query responses we are still waiting for. See waitForResponses
    private int pendingResponses = 0;

    public PurchasesResponseListener(InAppPurchases inAppPurchases, String requestId)
    {
        this.inAppPurchases = inAppPurchases;
        this.requestId = requestId;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

        // Purchases query results take the same path as history responses.
        processPurchaseHistoryResponse(billingResult, list);
    }

    /**
     * Called when a purchases request has been completed
     * @param billingResult {@link BillingResult} containing the response code
     * @param purchases Set of purchases
     */
    public void processPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases)
    {
        final int responseCode = billingResult.getResponseCode();

        Log.d("InAppPurchases", String.format("PurchaseHistoryResponseListener::processPurchaseHistoryResponse " +
                "responseCode: %s purchases: %d", InAppPurchases.getBillingResponse(responseCode), purchases != null ? purchases.size(): 0));

        // Ignore responses that arrive when none are expected
        if(pendingResponses == 0)
        {
            // A response after a failure reset, or with no wait registered, is dropped so Unity
            // gets exactly one outcome per requestId.
            Log.d("InAppPurchases", "PurchaseHistoryResponseListener::processPurchaseHistoryResponse Received response when none required, ignoring");
            return;
        }

        if(responseCode != BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().QueryPurchasesFailed(requestId, InAppPurchases.getBillingResponse(responseCode));
            // this query failed, so we're done with it anyway and the rest of it could never trigger 'completed'
            pendingResponses = 0;
        }
        else
        {
            // A null list on OK still counts as a completed response.
            if(purchases != null) {
                for (Purchase purchase : purchases)
                {
                    // Load the response into the purchase cache
                    com.zalvaza.inapppurchases.google.data.Purchase purchaseData = new com.zalvaza.inapppurchases.google.data.Purchase(billingResult, purchase, true);
                    inAppPurchases.putPurchase(purchaseData);
                }
            }

            // Send Success to Unity if this is last required response
            if(--pendingResponses == 0) {
                Log.d("InAppPurchases", "PurchaseHistoryResponseListener::processPurchaseHistoryResponse Received all responses, sending message to Unity");
                inAppPurchases.getUnityProxyListener().QueryPurchasesSucceeded(requestId);
            }
        }
    }

    /**
     * Increase the number of expected responses to wait for
     */
    PurchasesResponseListener waitForResponse()
    {
        // Each query sent for this requestId needs one increment, or the counter reaches zero too
        // early.
        ++pendingResponses;
        return this;
    }

    /**
     * Increase the number of expected responses
     */
    public PurchasesResponseListener waitForResponses(int count)
    {
        // Adds to any count already pending instead of replacing it.
        pendingResponses += count;
        return this;
    }
}
