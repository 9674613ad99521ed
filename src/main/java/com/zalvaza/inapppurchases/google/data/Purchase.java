package com.zalvaza.inapppurchases.google.data;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;

/**
 * Class that represents the result of a Purchase request, needed for Unity communication
 */
public final class Purchase {

    public int state;
    public String productId;
    public String purchaseToken;
    public long purchaseTime;
    public String originalJson;
    public String signature;
    public String orderId;
    public int quantity;
    public int billingResponseCode;
    public String billingResponse;
    public String debugMessage;
    public String oldPurchaseToken;
    // True when the Purchase was obtained from a purchases query rather than a purchase flow
    public boolean restored;

    /**
     * Shared by every constructor that takes a BillingResult, so the response code, its readable
     * name and the debug message are always filled the same way.
     */
    private Purchase(BillingResult billingResult) {
        this.billingResponseCode = billingResult.getResponseCode();
        this.billingResponse = InAppPurchases.getBillingResponse(billingResponseCode);
        this.debugMessage = billingResult.getDebugMessage();
    }

    public Purchase(BillingResult billingResult, com.android.billingclient.api.Purchase purchase) {
        this(billingResult, purchase, false);
    }
    /**
     * Create a Purchase object from a billing Purchase object, containing the important info sent to Unity
     */
    public Purchase(BillingResult billingResult, com.android.billingclient.api.Purchase purchase, boolean restored) {
        this(billingResult);

        // State is taken from the purchase only when the result was processed successfully
        // (or the item is already owned); otherwise it is -1.
        if(billingResponseCode == BillingClient.BillingResponseCode.OK || billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            this.state = purchase.getPurchaseState();
        }
        else
        {
            // A state of -1 tells Unity the purchase state is unknown because the billing result
            // was not a success.
            this.state = -1;
        }

        // Only the first product id is kept; a purchase carrying several products reports just its
        // first, and an empty product list would throw here.
        this.productId = purchase.getProducts().get(0);
        this.purchaseToken = purchase.getPurchaseToken();
        this.purchaseTime = purchase.getPurchaseTime();
        this.originalJson = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
        this.orderId = purchase.getOrderId();
        this.quantity = purchase.getQuantity();
        this.restored = restored;
    }

    public Purchase(BillingResult billingResult, PurchaseHistoryRecord purchaseHistoryRecord)
    {
        this(billingResult, purchaseHistoryRecord, false);
    }

    /**
     * Create purchase based on purchase history record
     */
    public Purchase(BillingResult billingResult, PurchaseHistoryRecord purchaseHistoryRecord, boolean restored)
    {
        this(billingResult);

        // always mark purchase history purchases as PURCHASED
        this.state = 1;
        this.productId = purchaseHistoryRecord.getProducts().get(0);
        this.purchaseToken = purchaseHistoryRecord.getPurchaseToken();
        this.purchaseTime = purchaseHistoryRecord.getPurchaseTime();
        this.originalJson = purchaseHistoryRecord.getOriginalJson();
        this.signature = purchaseHistoryRecord.getSignature();
        // Order id is never set from a history record, so it stays null for these purchases.
        this.quantity = purchaseHistoryRecord.getQuantity();
        this.restored = restored;
    }

    /**
     * Create a Purchase object for a product id from a billing result, with state -1
     */
    public Purchase(BillingResult billingResult, String productId) {
        // Only the result fields and the product id are set; token, time, json and signature stay
        // null and numbers stay zero.
        this(billingResult);

        this.state = -1;
        this.productId = productId;
    }

    /**
     * Create Purchase with error code
     * @param billingResponseCode
     * @param debugMessage
     */
    public Purchase(String productId, int billingResponseCode, String debugMessage)
    {
        // Used where no BillingResult exists, so the code and message are supplied directly
        // instead of going through the BillingResult constructor.
        this.billingResponseCode = billingResponseCode;
        this.billingResponse = InAppPurchases.getBillingResponse(billingResponseCode);
        this.debugMessage = debugMessage;

        this.state = -1;
        this.productId = productId;
    }
}
