// Stand-in for Google Play Billing (see BillingClient): the stand-in never leaves a purchase
// pending, so these settings change nothing.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static final class Builder {
        public Builder enableOneTimeProducts() { return this; }

        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }

    public static Builder newBuilder() { return new Builder(); }
}
