// Stand-in for Google Play Billing (see BillingClient): what a billing flow would sell. The
// stand-in's flow ends unpaid whatever it sells, so nothing here is kept.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    public static final class ProductDetailsParams {
        public static final class Builder {
            public Builder setProductDetails(ProductDetails productDetails) { return this; }

            public Builder setOfferToken(String offerToken) { return this; }

            public ProductDetailsParams build() { return new ProductDetailsParams(); }
        }

        public static Builder newBuilder() { return new Builder(); }
    }

    public static final class Builder {
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) { return this; }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) { return this; }

        public BillingFlowParams build() { return new BillingFlowParams(); }
    }

    public static Builder newBuilder() { return new Builder(); }
}
