/*
 * Bridges the Play Billing client to a Unity-side UnityProxyListener through one shared instance.
 * Each request is wrapped in a BillingRunnable and handed to executeBillingRequest, which runs it
 * at once when the client is ready or else starts a connection. Requests that arrive while a
 * connection is being set up wait in a queue and are run or failed together when setup finishes.
 * Results come back through listener objects, and failures go straight to UnityProxyListener, so
 * setUnityProxyListener and then initialize must be called before any other request. Products and
 * purchases are cached in maps, each locked on itself.
 */
package com.zalvaza.inapppurchases.google;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvaza.UnityApi;
import com.zalvaza.inapppurchases.google.data.Product;
import com.zalvaza.inapppurchases.google.data.Purchase;
import com.zalvaza.inapppurchases.google.listeners.AcknowledgeListener;
import com.zalvaza.inapppurchases.google.listeners.ConsumeListener;
import com.zalvaza.inapppurchases.google.listeners.FetchTokenAndConsumePurchasesListener;
import com.zalvaza.inapppurchases.google.listeners.ProductDetailsResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchasesResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public final class InAppPurchases {
    public final static String TAG = "InAppPurchases";
    private static InAppPurchases instance;

    /**
     * Creates the instance lazily; synchronized so concurrent first calls share one object. After
     * destroy clears the field, the next call builds a fresh instance with empty caches.
     */
    public static synchronized InAppPurchases getInstance() {
        if (instance == null) {
            instance = new InAppPurchases();
        }
        return instance;
    }

    /**
     * Keyed by productId and filled through putProduct; purchase reads its ProductDetails from
     * here, so a product must be stored before it can be bought.
     */
    private final Map<String, Product> products = new HashMap<>();
    /**
     * Keyed by purchase token, so storing a purchase with an existing token replaces the older
     * entry.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();
    /**
     * Holds requests made while a connection attempt is pending; setup drains it in FIFO order. It
     * has no lock of its own.
     */
    private final Queue<BillingRunnable> runnablesQueue = new LinkedList<>();
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener(this);
    private UnityProxyListener unityProxyListener;
    private BillingClient billingClient;
    private String storeCountryCode;
    /**
     * Product id of the purchase flow in progress, or null. It is set just before the flow
     * launches and cleared on request error or through setCurrentlyProcessedProduct.
     */
    private String currentlyProcessedProduct;
    /**
     * True from startConnection until setup finishes or the service disconnects; it stops a second
     * connection attempt from starting.
     */
    private boolean billingClientConnecting;

    private InAppPurchases() {
    }

    /**
     * Runs the request at once only when the client exists and is ready; otherwise the request
     * runs, or fails, once connection setup finishes.
     */
    private void executeBillingRequest(BillingRunnable billingRunnable) {
        if (billingClient != null && billingClient.isReady()) {
            billingRunnable.run();
        } else {
            startBillingServiceConnection(billingRunnable);
        }
    }

    /**
     * Turns a response code into its constant name for logs and for the error strings sent to
     * Unity. An unlisted code such as 42 yields "UNKNOWN(42)"; Locale.US keeps the digits the same
     * on every device locale.
     */
    public static String getBillingResponse(int response) {
        switch (response) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "NETWORK_ERROR";
            default:
                return String.format(Locale.US, "UNKNOWN(%d)", response);
        }
    }

    private void startBillingServiceConnection(BillingRunnable postConnectionRequest) {
        Log.i(TAG, "startBillingServiceConnection");
        // A connection is already pending, so the request waits in the queue for that setup result
        // instead of starting another.
        if (billingClientConnecting) {
            runnablesQueue.add(postConnectionRequest);
            return;
        }
        billingClientConnecting = true;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Log.i(TAG, "BillingClientStateListener::onBillingSetupFinished " + "billingResponseCode: " + getBillingResponse(billingResponseCode));
                // On success the caller's request runs first, then each queued request in arrival
                // order. A request started while the queue drains finds the client ready and runs
                // directly.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    if (postConnectionRequest != null) {
                        postConnectionRequest.run();
                    }
                    while (runnablesQueue.peek() != null) {
                        runnablesQueue.remove().run();
                    }
                } else {
                    // On failure the caller's request and each queued request get onRequestError
                    // with the same code and name, so each caller is told.
                    if (postConnectionRequest != null) {
                        postConnectionRequest.onRequestError(billingResponseCode, getBillingResponse(billingResponseCode));
                    }
                    while (runnablesQueue.peek() != null) {
                        runnablesQueue.remove().onRequestError(billingResponseCode, getBillingResponse(billingResponseCode));
                    }
                }
                // Cleared only after the queue is drained, so a request that arrives during
                // draining is not queued behind a finished setup.
                billingClientConnecting = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "BillingClientStateListener::onBillingServiceDisconnected");
                // Clears the flag so the next request starts a new connection. Requests already
                // queued stay there until a later setup finishes and drains them.
                billingClientConnecting = false;
            }
        });
    }

    public void acknowledge(String productId, String purchaseToken, String requestId) {
        Log.i(TAG, "acknowledge productId: " + productId);
        // A null or empty token fails at once with "Token is empty" and never reaches the billing
        // client.
        if (purchaseToken != null && !purchaseToken.isEmpty()) {
            executeBillingRequest(new BillingRunnable() {
                @Override
                public void run() {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                    // AcknowledgeListener receives the outcome and is given the ids needed to
                    // report it.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(InAppPurchases.this, productId, purchaseToken, requestId));
                }

                @Override
                public void onRequestError(int billingResponseCode, String billingResponseString) {
                    unityProxyListener.AcknowledgeFailed(productId, purchaseToken, requestId, billingResponseString);
                }
            });
        } else {
            unityProxyListener.AcknowledgeFailed(productId, purchaseToken, requestId, "Token is empty");
        }
    }

    public void consume(String productId, String purchaseToken, String requestId) {
        Log.i(TAG, "consume productId: " + productId);
        // Without a token, the token is looked up from owned one-time purchases before consuming.
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            fetchTokenAndConsume(productId, requestId);
        } else {
            executeBillingRequest(new BillingRunnable() {
                @Override
                public void run() {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                    billingClient.consumeAsync(consumeParams, new ConsumeListener(InAppPurchases.this, productId, requestId));
                }

                @Override
                public void onRequestError(int billingResponseCode, String billingResponseString) {
                    // The failure carries the token the caller supplied.
                    unityProxyListener.ConsumeFailed(productId, purchaseToken, requestId, billingResponseString);
                }
            });
        }
    }

    /**
     * Ends the client connection and drops the shared instance. It assumes initialize has already
     * created the client.
     */
    public void destroy() {
        Log.i(TAG, "destroy");
        billingClient.endConnection();
        instance = null;
    }

    public void fetchTokenAndConsume(String productId, String requestId) {
        Log.i(TAG, "fetchTokenAndConsume productId: " + productId);
        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                // Queries only one-time (INAPP) purchases; the listener gets productId and
                // requestId so it can pick the matching purchase and report the result.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new FetchTokenAndConsumePurchasesListener(InAppPurchases.this, productId, requestId));
            }

            @Override
            public void onRequestError(int billingResponseCode, String billingResponseString) {
                // No token has been found at this point, so null is reported.
                unityProxyListener.ConsumeFailed(productId, null, requestId, billingResponseString);
            }
        });
    }

    public String getCurrentlyProcessedProduct() {
        return currentlyProcessedProduct;
    }

    public List<Product> getInventory() {
        // Returns a copy made under the map's lock, so callers can iterate while new products are
        // stored.
        synchronized (products) {
            return new ArrayList<>(products.values());
        }
    }

    public List<Purchase> getPurchases() {
        synchronized (purchases) {
            return new ArrayList<>(purchases.values());
        }
    }

    public String getStoreCountryCode() {
        Log.i(TAG, "getStoreCountryCode");
        return storeCountryCode;
    }

    public UnityProxyListener getUnityProxyListener() {
        return unityProxyListener;
    }

    /**
     * A client that is already ready reports success without being rebuilt. Otherwise a new client
     * is built with pending one-time purchases and automatic reconnection enabled and purchase
     * updates routed to purchasesUpdatedListener. It then connects directly rather than through
     * executeBillingRequest.
     */
    public void initialize() {
        Log.i(TAG, "initialize");
        if (billingClient != null && billingClient.isReady()) {
            unityProxyListener.InitializeSucceeded();
            return;
        }
        billingClient = BillingClient.newBuilder(UnityApi.getCurrentActivity()).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().setListener(this.purchasesUpdatedListener).build();
        startBillingServiceConnection(new BillingRunnable() {
            @Override
            public void run() {
                GetBillingConfigParams billingConfigParams = GetBillingConfigParams.newBuilder().build();
                // Success is reported whatever the config call returns. storeCountryCode stays
                // null when no config comes back.
                billingClient.getBillingConfigAsync(billingConfigParams, (billingResult, billingConfig) -> {
                    storeCountryCode = billingConfig != null ? billingConfig.getCountryCode() : null;
                    unityProxyListener.InitializeSucceeded();
                });
            }

            @Override
            public void onRequestError(int billingResponseCode, String billingResponseString) {
                unityProxyListener.InitializeFailed(billingResponseString);
            }
        });
    }

    public boolean isOperationInProgress() {
        Log.i(TAG, "isOperationInProgress");
        // Reports busy while a purchase flow is marked or while the client is not ready, for
        // example during connection setup.
        return currentlyProcessedProduct != null || !billingClient.isReady();
    }

    /**
     * The overloads pass null for every argument they omit.
     */
    public void purchase(String productId) {
        purchase(productId, null, null, null);
    }

    public void purchase(String productId, String offerToken) {
        purchase(productId, null, null, offerToken);
    }

    public void purchase(String productId, String oldProductId, String oldPurchaseToken) {
        purchase(productId, oldProductId, oldPurchaseToken, null);
    }

    public void purchase(String productId, String oldProductId, String oldPurchaseToken, String offerToken) {
        Log.i(TAG, "purchase productId: " + productId + " oldProductId: " + oldProductId + " hasOldPurchaseToken: " + (oldPurchaseToken != null && !oldPurchaseToken.isEmpty()) + " hasOfferToken: " + (offerToken != null && !offerToken.isEmpty()));
        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                // Declared outside the try so the catch can tell whether the product lookup itself
                // failed.
                ProductDetails productDetails = null;
                try {
                    synchronized (products) {
                        // For an id never stored, get returns null and reading productDetails
                        // throws. The catch reports this as ITEM_UNAVAILABLE because
                        // productDetails is still null.
                        productDetails = products.get(productId).productDetails;
                    }

                    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    productDetailsParamsBuilder.setProductDetails(productDetails);

                    if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                        // For subscriptions use the offerToken supplied from Unity; if it's missing, use the first available offer.
                        if (offerToken == null || offerToken.isEmpty()) {
                            // Uses the first subscription offer. If that list is empty or missing,
                            // the exception is reported as ERROR because productDetails is already
                            // set.
                            productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                        } else {
                            productDetailsParamsBuilder.setOfferToken(offerToken);
                        }
                    }

                    BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()));
                    // A subscription replacement is set up only when both the old product id and
                    // the old token are non-empty. Only the token is passed to billing.
                    if (oldProductId != null && !oldProductId.isEmpty()) {
                        if (oldPurchaseToken != null && !oldPurchaseToken.isEmpty()) {
                            BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                            subscriptionUpdateParamsBuilder.setOldPurchaseToken(oldPurchaseToken);
                            billingFlowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParamsBuilder.build());
                        }
                    }
                    // Set before launching so isOperationInProgress reports busy while the flow is
                    // shown.
                    currentlyProcessedProduct = productId;
                    billingClient.launchBillingFlow(UnityApi.getCurrentActivity(), billingFlowParamsBuilder.build());
                } catch (Exception e) {
                    if (productDetails == null) {
                        Log.e(TAG, String.format("No ProductDetails found for productId %s, possible misconfiguration in Google Play Console", productId), e);
                        // this is the anonymous runnable, so this goes through the same
                        // onRequestError path as a failed connection.
                        this.onRequestError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Couldn't find any configured products matching given productId");
                    } else {
                        Log.e(TAG, String.format("Exception caught while launching purchase flow for productId %s, aborting.", productId), e);
                        this.onRequestError(BillingClient.BillingResponseCode.ERROR, "Exception caught while launching purchase flow, please refer to native logs for more information.");
                    }
                }
            }

            @Override
            public void onRequestError(int billingResponseCode, String billingResponseString) {
                // Clears the in-progress marker and reports the failure to Unity as a Purchase
                // built from the product id, code and message.
                currentlyProcessedProduct = null;
                unityProxyListener.PurchaseUpdated(new Purchase(productId, billingResponseCode, billingResponseString));
            }

        });
    }

    /**
     * A product with an existing productId replaces the stored one.
     */
    public void putProduct(Product product) {
        synchronized (products) {
            products.put(product.productId, product);
        }
    }

    public void putPurchase(Purchase purchase) {
        synchronized (purchases) {
            purchases.put(purchase.purchaseToken, purchase);
        }
    }

    /**
     * Both arrays must be non-null, because each is walked with a for-each loop.
     */
    public void queryInventory(String[] oneTimeProductIds, String[] subscriptionProductIds) {
        Log.i(TAG, "queryInventory");
        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> oneTimeProducts = new ArrayList<>();
                // Counts the queries to be sent, zero to two. For example, three one-time ids and
                // no subscription ids give one INAPP query and a count of 1.
                int queryWaitingCount = 0;
                for (String productId : oneTimeProductIds) {
                    oneTimeProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                }
                if (oneTimeProducts.size() > 0) {
                    queryWaitingCount++;
                }
                List<QueryProductDetailsParams.Product> subscriptionProducts = new ArrayList<>();
                for (String productId : subscriptionProductIds) {
                    subscriptionProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
                }
                if (subscriptionProducts.size() > 0) {
                    queryWaitingCount++;
                }
                ProductDetailsResponseListener responseListener = new ProductDetailsResponseListener(InAppPurchases.this);
                // The expected count is set before either query is sent, because responses arrive
                // asynchronously and may come back right away.
                responseListener.waitForResponses(queryWaitingCount);
                if (oneTimeProducts.size() > 0) {
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(oneTimeProducts).build(), responseListener);
                }
                if (subscriptionProducts.size() > 0) {
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(subscriptionProducts).build(), responseListener);
                }
            }

            @Override
            public void onRequestError(int billingResponseCode, String billingResponseString) {
                unityProxyListener.QueryInventoryFailed(billingResponseString);
            }
        });
    }

    public void queryPurchases(String requestId) {
        Log.i(TAG, "queryPurchases");
        // Reported before any connection attempt, so Unity sees this before the matching failure
        // or success.
        unityProxyListener.QueryPurchasesStarted(requestId);
        executeBillingRequest(new BillingRunnable() {
            @Override
            public void run() {
                PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener(InAppPurchases.this, requestId);
                // Two responses are always expected, one each for INAPP and SUBS, and both share
                // this listener.
                purchasesResponseListener.waitForResponses(2);
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesResponseListener);
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), purchasesResponseListener);
            }

            @Override
            public void onRequestError(int billingResponseCode, String billingResponseString) {
                unityProxyListener.QueryPurchasesFailed(requestId, billingResponseString);
            }

        });
    }

    public void setCurrentlyProcessedProduct(String currentlyProcessedProduct) {
        this.currentlyProcessedProduct = currentlyProcessedProduct;
    }

    public void setUnityProxyListener(UnityProxyListener unityProxyListener) {
        this.unityProxyListener = unityProxyListener;
    }

    /**
     * Pairs a request body with the error handler called when connection setup fails. purchase
     * also calls it directly for its own failures.
     */
    private interface BillingRunnable extends Runnable {
        void onRequestError(int billingResponseCode, String billingResponseString);
    }
}
