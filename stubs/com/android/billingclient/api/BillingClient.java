// Stand-in for Google Play Billing's client (not the real library): Google Play's billing service
// is not on this machine, so this client plays a Play store where the buyer has paid for nothing.
// Its products come from store-listing.json beside it; no purchase is owned and every billing
// flow ends in USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
        private ProductType() {}
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() { ready = false; }

    /**
     * Answers the requested products that the store listing holds, of the requested type; the
     * others are left out, as Play leaves out products it does not sell.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED),
                new QueryProductDetailsResult(Collections.emptyList()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        try {
            JSONArray listing = listing();
            for (QueryProductDetailsParams.Product product : params.products) {
                for (int index = 0; index < listing.length(); index++) {
                    JSONObject entry = listing.getJSONObject(index);
                    if (entry.getString("productId").equals(product.productId)
                            && entry.getString("type").equals(product.productType)) {
                        found.add(new ProductDetails(entry));
                    }
                }
            }
        } catch (IOException | JSONException unreadable) {
            listener.onProductDetailsResponse(result(BillingResponseCode.ERROR),
                new QueryProductDetailsResult(Collections.emptyList()));
            return;
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(found));
    }

    private static JSONArray listing() throws IOException, JSONException {
        try (InputStream input = BillingClient.class.getResourceAsStream("store-listing.json")) {
            if (input == null) throw new IOException("store-listing.json is missing");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            input.transferTo(bytes);
            return new JSONArray(bytes.toString(StandardCharsets.UTF_8));
        }
    }

    /**
     * This buyer owns nothing.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(
            result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
            Collections.emptyList());
    }

    /**
     * The flow opens, and the buyer leaves it without paying: the listener hears USER_CANCELED
     * on the main thread once this call has returned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        new Handler(Looper.getMainLooper()).post(() ->
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }
}
