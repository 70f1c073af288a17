// Stand-in for Google Play Billing (see BillingClient): a purchase read from its JSON,
// {"productIds": [...], "purchaseToken": "...", "purchaseState": <a PurchaseState>}. The
// stand-in's store sells nothing, so only a caller that answers for the store makes one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
        private PurchaseState() {}
    }

    private final List<String> products = new ArrayList<>();
    private final String purchaseToken;
    private final int purchaseState;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        JSONArray ids = json.getJSONArray("productIds");
        for (int index = 0; index < ids.length(); index++) products.add(ids.getString(index));
        purchaseToken = json.getString("purchaseToken");
        purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public List<String> getProducts() { return products; }

    public String getPurchaseToken() { return purchaseToken; }

    public int getPurchaseState() { return purchaseState; }
}
