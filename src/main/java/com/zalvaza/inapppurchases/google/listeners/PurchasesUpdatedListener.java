/*
 * Receives buy-flow results from the billing client, turns them into data Purchase objects and
 * sends each one to Unity with PurchaseUpdated. With a non-empty list, every purchase is reported,
 * but it is cached only when the code is OK or ITEM_ALREADY_OWNED. With a null or empty list, one
 * result is built for the product that InAppPurchases records as currently processed, with state
 * -1. In both cases the currently processed product is then cleared.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;

import java.util.List;

/**
 * This listener is called whenever a buy response is made, reports to Unity
 */
public class PurchasesUpdatedListener implements com.android.billingclient.api.PurchasesUpdatedListener
{
    // The InAppPurchases that spawned this Listener
    private final InAppPurchases inAppPurchases;

    public PurchasesUpdatedListener(InAppPurchases inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases)
    {
        final int responseCode = billingResult.getResponseCode();

        Log.d("InAppPurchases", String.format("PurchasesUpdatedListener::onPurchasesUpdated responseCode: %s purchases: %d", InAppPurchases.getBillingResponse(responseCode), purchases != null ? purchases.size(): 0));

        if(purchases != null && purchases.size() > 0) {

            for(com.android.billingclient.api.Purchase purchase : purchases) {

                // The two-argument constructor marks the purchase as not restored and sets its
                // state to -1 unless the code is OK or ITEM_ALREADY_OWNED.
                com.zalvaza.inapppurchases.google.data.Purchase purchaseData = new com.zalvaza.inapppurchases.google.data.Purchase(billingResult, purchase);

                if (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                    // put it into purchase cache only if purchase is valid
                    inAppPurchases.putPurchase(purchaseData);
                }

                // Unity is told about each purchase whatever the code, so failed results still
                // reach it even though they are not cached.
                inAppPurchases.getUnityProxyListener().PurchaseUpdated(purchaseData);
            }

        } else {

            // If no product was recorded as currently processed, the productId of this result is
            // null.
            com.zalvaza.inapppurchases.google.data.Purchase purchaseData = new com.zalvaza.inapppurchases.google.data.Purchase(billingResult, inAppPurchases.getCurrentlyProcessedProduct());

            inAppPurchases.getUnityProxyListener().PurchaseUpdated(purchaseData);
        }

        // clear the last purchase product
        inAppPurchases.setCurrentlyProcessedProduct(null);
    }

}
