/*
 * Handles a purchases query made so that a product can be consumed when its purchase token is not
 * yet known. A failed query is reported as ConsumeFailed with a null token. Otherwise the returned
 * purchases are cached as restored, one by one, until the first whose first product id matches.
 * That purchase is then consumed through InAppPurchases.consume with its token and the same
 * request id. If nothing matches, Unity receives ConsumeFailed with a fixed message.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zalvaza.inapppurchases.google.InAppPurchases;

import java.util.List;

public class FetchTokenAndConsumePurchasesListener implements com.android.billingclient.api.PurchasesResponseListener
{
    // The InAppPurchases that spawned this Listener
    private final InAppPurchases inAppPurchases;

    private final String productId;
    private final String requestId;

    public FetchTokenAndConsumePurchasesListener(InAppPurchases inAppPurchases, String productId, String requestId)
    {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
        this.requestId = requestId;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> queryPurchases) {
        int responseCode = queryResult.getResponseCode();
        Log.d("InAppPurchases", String.format("FetchTokenAndConsumePurchasesListener::onPurchaseHistoryResponse responseCode: %s productId: %s", InAppPurchases.getBillingResponse(responseCode), productId));

        // if this call failed, forward the error to consume call of a given product
        if (responseCode != BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, null, requestId, InAppPurchases.getBillingResponse(responseCode));
            // Returning here keeps the fallback failure at the end from sending a second report
            // for the same request.
            return;
        }

        // add received purchases to cached purchases
        if(queryPurchases != null && !queryPurchases.isEmpty()) {

            for (Purchase purchase : queryPurchases) {

                com.zalvaza.inapppurchases.google.data.Purchase cachedPurchase = new com.zalvaza.inapppurchases.google.data.Purchase(queryResult, purchase, true);
                inAppPurchases.putPurchase(cachedPurchase);

                // Caching stops at the match, so purchases later in the list are not put into the
                // cache. Only the first product of each purchase is compared, so an id listed in a
                // later position never matches.
                if (productId.equals(purchase.getProducts().get(0))) {
                    inAppPurchases.consume(productId, purchase.getPurchaseToken(), requestId);
                    // The consume call reports its own result to Unity, so returning here skips
                    // the not-found failure below.
                    return;
                }
            }
        }

        inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, null, requestId, "No purchases found for given productId");
    }
}
