// Stand-in for Google Play Billing (see BillingClient): the product type whose purchases are
// asked for; the stand-in's buyer owns none of either type.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static final class Builder {
        public Builder setProductType(String productType) { return this; }

        public QueryPurchasesParams build() { return new QueryPurchasesParams(); }
    }

    public static Builder newBuilder() { return new Builder(); }
}
