package com.zalvaza.inapppurchases.google.data;

import com.android.billingclient.api.ProductDetails;

/**
 * Class that represents a product of the inventory, needed for Unity communication
 */
public final class Product {

    public String productId;
    public ProductDetails productDetails;

    /**
     * Create a Product object from the billing ProductDetails of a queried product
     */
    public Product(ProductDetails productDetails) {
        this.productId = productDetails.getProductId();
        this.productDetails = productDetails;
    }
}
