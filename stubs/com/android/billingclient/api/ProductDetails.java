/*
 * Stand-in for the Play Billing library, which no registry here serves: a store that answers unpaid.
 */
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
