/*
 * Bridges Google Play Billing to JavaScript as the OmertaBilling plugin, with a catalog listing,
 * one purchase at a time, and a restore of owned purchases. Each public method first goes through
 * ready, which connects the shared BillingClient when needed. It then queries product details or
 * purchases asynchronously. buy stores its PluginCall in purchaseCall, and onPurchasesUpdated
 * later settles that call, or broadcasts a purchasesUpdated event when no call is waiting. fail is
 * the common reject path; it clears purchaseCall when it matches, so a failed purchase does not
 * block later ones.
 */
package org.zenbevio.game;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

@CapacitorPlugin(name = "OmertaBilling")
public class OmertaBillingPlugin extends Plugin implements PurchasesUpdatedListener {

    /**
     * Created in load with this plugin as the purchase listener; the other methods rely on load
     * having run.
     */
    private BillingClient client;
    /**
     * The buy call awaiting onPurchasesUpdated; while it is non-null a purchase is in progress and
     * further buy calls are rejected.
     */
    private PluginCall purchaseCall;

    /**
     * Allow-list of product ids: buy rejects any other id, and serialize drops purchases for ids
     * outside it.
     */
    private final Set<String> products = new HashSet<>(Arrays.asList(
            "omerta_vip_associate",
            "omerta_vip_capo",
            "omerta_vip_godfather",
            "omerta_progression",
            "omerta_starter"
    ));

    @Override
    public void load() {
        // Pending one-time purchases are enabled so they reach onPurchasesUpdated in PENDING
        // state; auto reconnection lets the library restore the service connection itself.
        client = BillingClient.newBuilder(getContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();
    }

    private void fail(PluginCall call, String message) {
        fail(call, message, "BILLING_ERROR");
    }

    /**
     * purchaseCall is cleared only when it is this same call, so rejecting a second buy leaves the
     * in-flight purchase intact, while a failure of the purchase call itself releases the lock.
     */
    private void fail(PluginCall call, String message, String code) {
        if (purchaseCall == call) {
            purchaseCall = null;
        }
        call.reject(message, code);
    }

    /**
     * Runs task at once when connected, otherwise after a successful setup; if setup fails, call
     * is rejected with BILLING_UNAVAILABLE and task never runs.
     */
    private void ready(PluginCall call, Runnable task) {
        if (client.isReady()) {
            task.run();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.run();
                } else {
                    fail(call, "Google Play est indisponible.", "BILLING_UNAVAILABLE");
                }
            }
            // A later disconnect is not handled here; the next ready call sees isReady false and
            // connects again.
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /**
     * The omerta_vip_ prefix marks subscriptions and everything else is a one-time product, e.g.
     * omerta_vip_capo maps to SUBS and omerta_starter to INAPP.
     */
    private String type(String id) {
        return id.startsWith("omerta_vip_")
            ? BillingClient.ProductType.SUBS
            : BillingClient.ProductType.INAPP;
    }

    /**
     * Returns the plain monthly base-plan offer of a subscription, or null when the product has
     * none.
     */
    private ProductDetails.SubscriptionOfferDetails monthly(ProductDetails product) {
        if (product.getSubscriptionOfferDetails() == null) {
            return null;
        }
        for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
            // Qualifies only if the offer has no offer id and has exactly one pricing phase,
            // billed P1M and recurring without end; an offer with two phases, for example, is
            // skipped.
            if (offer.getOfferId() == null
                    && phases.size() == 1
                    && "P1M".equals(phases.get(0).getBillingPeriod())
                    && phases.get(0).getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                return offer;
            }
        }
        return null;
    }

    /**
     * Each id gets its product type from type(). The returned details go to done, while a non-OK
     * response rejects call and done is not invoked.
     */
    private void query(List<String> ids, Consumer<List<ProductDetails>> done, PluginCall call) {
        List<QueryProductDetailsParams.Product> values = new ArrayList<>();
        for (String id : ids) {
            values.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(type(id))
                    .build());
        }
        QueryProductDetailsParams parameters = QueryProductDetailsParams.newBuilder()
                .setProductList(values)
                .build();
        client.queryProductDetailsAsync(parameters, (result, response) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                fail(call, "Impossible de charger les offres Google Play.");
                return;
            }
            done.accept(response.getProductDetailsList());
        });
    }

    @PluginMethod
    public void catalog(PluginCall call) {
        ready(call, () -> {
            List<ProductDetails> all = Collections.synchronizedList(new ArrayList<>());
            // Two queries run, one per product type, and the counter starts at 2, so the reply is
            // built only after both callbacks have added to the synchronized list.
            AtomicInteger pending = new AtomicInteger(2);
            Consumer<List<ProductDetails>> collect = values -> {
                all.addAll(values);
                // The first callback to arrive only stores its results.
                if (pending.decrementAndGet() != 0) {
                    return;
                }
                JSArray items = new JSArray();
                for (ProductDetails product : all) {
                    String price;
                    if (BillingClient.ProductType.SUBS.equals(product.getProductType())) {
                        ProductDetails.SubscriptionOfferDetails offer = monthly(product);
                        // A subscription without a qualifying monthly plan is left out of the
                        // catalog; otherwise its price is the formatted price of that plan's
                        // single phase.
                        if (offer == null) {
                            continue;
                        }
                        price = offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    } else {
                        // One-time products without offer details are skipped as well.
                        if (product.getOneTimePurchaseOfferDetails() == null) {
                            continue;
                        }
                        price = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    }
                    JSObject item = new JSObject();
                    item.put("id", product.getProductId());
                    item.put("price", price);
                    items.put(item);
                }
                JSObject result = new JSObject();
                result.put("products", items);
                call.resolve(result);
            };
            // The ids are split to match type(), so each query holds a single product type.
            query(Arrays.asList("omerta_vip_associate", "omerta_vip_capo", "omerta_vip_godfather"), collect, call);
            query(Arrays.asList("omerta_progression", "omerta_starter"), collect, call);
        });
    }

    @PluginMethod
    public void buy(PluginCall call) {
        // Missing arguments default to empty strings, which then fail the checks below.
        String productId = call.getString("productId", "");
        String accountId = call.getString("accountId", "");
        if (!products.contains(productId) || !accountId.matches("[a-f0-9]{64}")) {
            fail(call, "Produit ou compte invalide.");
            return;
        }
        // Only one purchase may be in flight; fail rejects this second call without touching
        // purchaseCall, since the two calls differ.
        if (purchaseCall != null) {
            fail(call, "Un achat est déjà en cours.");
            return;
        }
        // Set before connecting, so a concurrent buy is refused while setup and the product query
        // run; each error path for this call clears it again.
        purchaseCall = call;
        ready(call, () -> query(Collections.singletonList(productId), products -> {
            if (products.isEmpty()) {
                purchaseCall = null;
                fail(call, "Offre indisponible.");
                return;
            }
            ProductDetails product = products.get(0);
            BillingFlowParams.ProductDetailsParams.Builder detail = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product);
            if (BillingClient.ProductType.SUBS.equals(product.getProductType())) {
                ProductDetails.SubscriptionOfferDetails offer = monthly(product);
                if (offer == null) {
                    purchaseCall = null;
                    fail(call, "Abonnement mensuel indisponible.");
                    return;
                }
                // Subscriptions need the offer token of the chosen monthly plan; one-time products
                // are bought without one.
                detail.setOfferToken(offer.getOfferToken());
            }
            BillingFlowParams parameters = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(accountId)
                    .setProductDetailsParamsList(Collections.singletonList(detail.build()))
                    .build();
            // launchBillingFlow opens the Play UI on the activity and is posted to the main
            // looper. A non-OK launch releases the lock and rejects; an OK launch leaves
            // purchaseCall for onPurchasesUpdated.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (client.launchBillingFlow(getActivity(), parameters).getResponseCode()
                        != BillingClient.BillingResponseCode.OK) {
                    purchaseCall = null;
                    fail(call, "Impossible d’ouvrir le paiement Google Play.");
                }
            });
        }, call));
    }

    /**
     * Builds one entry per allowed product id, so a purchase covering two listed products yields
     * two entries that share one token; pending is true for purchases in PENDING state.
     */
    private JSObject serialize(List<Purchase> purchases) {
        JSArray result = new JSArray();
        for (Purchase purchase : purchases) {
            for (String product : purchase.getProducts()) {
                if (!products.contains(product)) {
                    continue;
                }
                JSObject entry = new JSObject();
                entry.put("productId", product);
                entry.put("token", purchase.getPurchaseToken());
                entry.put("pending", purchase.getPurchaseState() == Purchase.PurchaseState.PENDING);
                result.put(entry);
            }
        }
        JSObject payload = new JSObject();
        payload.put("purchases", result);
        return payload;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Taking and clearing purchaseCall first releases the single-purchase lock whatever the
        // outcome.
        PluginCall call = purchaseCall;
        purchaseCall = null;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            JSObject payload = serialize(purchases);
            if (call != null) {
                call.resolve(payload);
            } else {
                // Updates that arrive with no buy call waiting go to purchasesUpdated listeners,
                // and the true flag retains the event until a listener consumes it.
                notifyListeners("purchasesUpdated", payload, true);
            }
            return;
        }
        // Errors with no waiting call are dropped; a cancellation gets its own USER_CANCELED code
        // so the caller can tell it apart from PURCHASE_ERROR.
        if (call != null) {
            call.reject(
                    result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                        ? "Achat annulé."
                        : "Le paiement n’a pas abouti.",
                    result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                        ? "USER_CANCELED"
                        : "PURCHASE_ERROR");
        }
    }

    @PluginMethod
    public void restore(PluginCall call) {
        ready(call, () -> {
            List<Purchase> all = Collections.synchronizedList(new ArrayList<>());
            // The counter of 2 matches the two product types queried below; the call resolves once
            // both result lists are merged and serialized.
            AtomicInteger pending = new AtomicInteger(2);
            for (String type : Arrays.asList(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)) {
                QueryPurchasesParams parameters = QueryPurchasesParams.newBuilder()
                        .setProductType(type)
                        .build();
                client.queryPurchasesAsync(parameters, (result, purchases) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        fail(call, "Synchronisation Google Play indisponible.");
                        return;
                    }
                    all.addAll(purchases);
                    if (pending.decrementAndGet() == 0) {
                        call.resolve(serialize(all));
                    }
                });
            }
        });
    }

    @Override
    protected void handleOnDestroy() {
        // Rejects the outstanding purchase so JavaScript is told to sync purchases after
        // reconnecting.
        PluginCall pending = purchaseCall;
        if (pending != null) {
            pending.reject("Paiement interrompu ; synchronisez vos achats à la reconnexion.");
        }
        purchaseCall = null;
        // client is still null if load never ran.
        if (client != null) {
            client.endConnection();
        }
    }
}
