// Stand-in for Google Play Billing (see BillingClient): a product as its entry in
// store-listing.json describes it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Play, which hands out opaque offer tokens, this stub builds each token from the product
 * and offer ids when the listing entry is read.
 */
public final class ProductDetails {
    public static final class RecurrenceMode {
        public static final int INFINITE_RECURRING = 1;
        public static final int FINITE_RECURRING = 2;
        public static final int NON_RECURRING = 3;
        private RecurrenceMode() {}
    }

    public static final class PricingPhase {
        private final JSONObject entry;

        PricingPhase(JSONObject entry) {
            this.entry = entry;
        }

        public String getBillingPeriod() { return entry.optString("billingPeriod"); }

        public String getFormattedPrice() { return entry.optString("price"); }

        public int getRecurrenceMode() {
            return switch (entry.optString("recurrence")) {
                case "infinite" -> RecurrenceMode.INFINITE_RECURRING;
                case "finite" -> RecurrenceMode.FINITE_RECURRING;
                default -> RecurrenceMode.NON_RECURRING;
            };
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() { return phases; }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String productId, JSONObject offer) throws JSONException {
            offerId = offer.isNull("offerId") ? null : offer.getString("offerId");
            // For example, product "pro" with offer "trial" gives the token "pro:trial", and its
            // base plan, whose offerId is null, gives "pro:base".
            offerToken = productId + ":" + (offerId == null ? "base" : offerId);
            List<PricingPhase> phases = new ArrayList<>();
            JSONArray values = offer.getJSONArray("phases");
            for (int index = 0; index < values.length(); index++) phases.add(new PricingPhase(values.getJSONObject(index)));
            pricingPhases = new PricingPhases(phases);
        }

        public String getOfferId() { return offerId; }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() { return formattedPrice; }
    }

    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * A subscription lists its offers; a one-time product has its price and no offers.
     */
    ProductDetails(JSONObject entry) throws JSONException {
        productId = entry.getString("productId");
        productType = entry.getString("type");
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            subscriptionOfferDetails = new ArrayList<>();
            JSONArray offers = entry.getJSONArray("offers");
            for (int index = 0; index < offers.length(); index++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(productId, offers.getJSONObject(index)));
            }
            oneTimePurchaseOfferDetails = null;
        } else {
            subscriptionOfferDetails = null;
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(entry.getString("price"));
        }
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOfferDetails; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimePurchaseOfferDetails; }
}
