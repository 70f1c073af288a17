// Stand-in for Google Play Billing (see BillingClient): hears the products found.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult response);
}
