// Stand-in for Google Play Billing (see BillingClient): the response code of a billing call.
package com.android.billingclient.api;

public final class BillingResult {
    public static final class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() { return new BillingResult(responseCode); }
    }

    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public static Builder newBuilder() { return new Builder(); }

    public int getResponseCode() { return responseCode; }
}
