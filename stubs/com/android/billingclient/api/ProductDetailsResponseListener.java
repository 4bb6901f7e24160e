/*
 * Stand-in for the Play Billing library, which no registry here serves: a store that answers unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
