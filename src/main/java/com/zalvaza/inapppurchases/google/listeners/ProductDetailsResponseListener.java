package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Product;

import java.util.List;

/**
 * Called once a new QueryInventory has been made
 */
public final class ProductDetailsResponseListener implements com.android.billingclient.api.ProductDetailsResponseListener
{
    // The InAppPurchases that spawned this Listener
    private final InAppPurchases inAppPurchases;
    // The number of product details responses we are still waiting for. See waitForResponses
    private int pendingResponses = 0;

    public ProductDetailsResponseListener(InAppPurchases inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
    }

    @Override
    public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult result)
    {
        final int responseCode = billingResult.getResponseCode();

        // The list is dereferenced before any check, so a null list would throw here.
        final List<ProductDetails> detailsList = result.getProductDetailsList();

        Log.d("InAppPurchases", String.format("ProductDetailsResponseListener::onProductDetailsResponse " +
                "responseCode: %s productDetails: %d", InAppPurchases.getBillingResponse(responseCode), detailsList.size()));

        // Ignore responses that arrive when none are expected
        if(pendingResponses == 0)
        {
            Log.d("InAppPurchases", "ProductDetailsResponseListener::onProductDetailsResponse Received response when none required, ignoring");
            return;
        }

        if(responseCode != BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().QueryInventoryFailed(InAppPurchases.getBillingResponse(responseCode));
            // this query failed, so we're done with it anyway and the rest of it could never trigger 'completed'
            pendingResponses = 0;
        }
        else
        {
            // add product that matches given query into internal cache of products
            for (ProductDetails productDetails : detailsList) {

                inAppPurchases.putProduct(new Product(productDetails));

            }

            // Send Success to Unity if this is last required response
            if(--pendingResponses == 0) {
                Log.d("InAppPurchases", "ProductDetailsResponseListener::onProductDetailsResponse Received all responses");
                inAppPurchases.getUnityProxyListener().QueryInventorySucceeded();
            }
        }
    }

    /**
     * Increase the number of expected responses to wait for
     */
    ProductDetailsResponseListener waitForResponse()
    {
        // Must be called before the query is sent; with a count of zero, every response is
        // ignored.
        ++pendingResponses;
        return this;
    }

    /**
     * Increase the number of expected responses
     */
    public ProductDetailsResponseListener waitForResponses(int count)
    {
        // Counts add up, so calling this again before earlier responses arrive stretches the wait
        // to cover both batches.
        pendingResponses += count;
        return this;
    }
}
