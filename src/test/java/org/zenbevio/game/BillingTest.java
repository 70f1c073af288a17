/*
 * Exercises the billing plugin through AppHost as the web app would, with catalog, buy, restore
 * and listener calls. The test stands in for the store by calling the plugin's onPurchasesUpdated
 * directly. startPurchase stops after the flow opens, so a store answer can still settle the
 * running buy. Under Robolectric, a flow left unanswered ends as USER_CANCELED.
 */
package org.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.getcapacitor.JSObject;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * 64 lower-case hex characters; its upper-case copy is refused as an invalid account, so
     * letter case matters.
     */
    private static final String ACCOUNT = "0123456789abcdef".repeat(4);
    private AppHost app;
    private OmertaBillingPlugin billing;

    @Before
    public void start() {
        app = new AppHost();
        // The plugin instance is kept so that storeAnswers can call its purchase listener
        // directly.
        billing = (OmertaBillingPlugin) app.activity.getBridge().getPlugin("OmertaBilling").getInstance();
    }

    private static JSObject buy(String productId, String accountId) throws Exception {
        return new JSObject().put("productId", productId).put("accountId", accountId);
    }

    /**
     * Starts a purchase and opens its billing flow; the store has not answered yet.
     */
    private void startPurchase(String id) throws Exception {
        // Only the plugin thread and one main-thread task run here; a full idle would let the flow
        // end unanswered, as the plain buy calls in buyEndsUnpaidAndRefusesWhatItCannotSell do.
        app.post("OmertaBilling", "buy", buy("omerta_vip_capo", ACCOUNT), id);
        app.idlePlugins();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Answers for the store, as a paid Play store would; only these tests do.
     */
    private void storeAnswers(int code, String purchase) throws Exception {
        // A null purchase list stands for an answer without purchases; the idle afterwards lets
        // the plugin's answer reach the page.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(),
            purchase == null ? null : Collections.singletonList(new Purchase(purchase, "signature")));
        app.idle();
    }

    /**
     * A null code skips the code check, for rejections whose code these tests do not pin.
     */
    private static void assertRejected(JSONObject answer, String message, String code) throws Exception {
        assertFalse(answer.getBoolean("success"));
        assertEquals(message, answer.getJSONObject("error").getString("message"));
        if (code != null) assertEquals(code, answer.getJSONObject("error").getString("code"));
    }

    @Test
    public void catalogListsMonthlyPlansAndOneTimePrices() throws Exception {
        JSONArray products = app.call("OmertaBilling", "catalog", new JSObject())
            .getJSONObject("data").getJSONArray("products");
        JSONObject prices = new JSONObject();
        // Each product becomes an id-to-price pair, so the comparison also proves no other id is
        // listed.
        for (int index = 0; index < products.length(); index++) {
            prices.put(products.getJSONObject(index).getString("id"), products.getJSONObject(index).getString("price"));
        }
        // The godfather plan is billed yearly only, so it is left out.
        assertEquals(new JSONObject("""
            {"omerta_vip_associate": "4,99 €", "omerta_vip_capo": "9,99 €",
             "omerta_progression": "2,99 €", "omerta_starter": "1,99 €"}""").toString(), prices.toString());
    }

    @Test
    public void buyEndsUnpaidAndRefusesWhatItCannotSell() throws Exception {
        // A buy nobody answers ends as the store's cancel.
        assertRejected(app.call("OmertaBilling", "buy", buy("omerta_starter", ACCOUNT)), "Achat annulé.", "USER_CANCELED");
        // An id outside the catalog is refused before any flow opens.
        assertRejected(app.call("OmertaBilling", "buy", buy("omerta_gold", ACCOUNT)), "Produit ou compte invalide.", null);
        // The same account id in upper case is refused as well.
        assertRejected(app.call("OmertaBilling", "buy", buy("omerta_starter", ACCOUNT.toUpperCase())),
            "Produit ou compte invalide.", null);
        // The yearly-only plan cannot be bought as a monthly subscription.
        assertRejected(app.call("OmertaBilling", "buy", buy("omerta_vip_godfather", ACCOUNT)),
            "Abonnement mensuel indisponible.", null);

        // The second buy is refused before the first one's flow has opened; the first still ends
        // on its own answer.
        app.post("OmertaBilling", "buy", buy("omerta_vip_capo", ACCOUNT), "first");
        app.idlePlugins();
        app.post("OmertaBilling", "buy", buy("omerta_starter", ACCOUNT), "second");
        app.idlePlugins();
        // Two main-thread tasks are enough for the second call's refusal to reach the page while
        // the first flow is still open.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertRejected(app.answer("second"), "Un achat est déjà en cours.", null);
        // The full idle then lets the first flow end as a cancel.
        app.idle();
        assertRejected(app.answer("first"), "Achat annulé.", "USER_CANCELED");
    }

    @Test
    public void restoreFindsNothingOwned() throws Exception {
        // The store owns nothing here, so the list is present but empty.
        JSONObject answer = app.call("OmertaBilling", "restore", new JSObject());
        assertEquals(0, answer.getJSONObject("data").getJSONArray("purchases").length());
    }

    @Test
    public void aPaidPurchaseResolvesBuyAndLaterOnesGoToListeners() throws Exception {
        startPurchase("paid");
        // In the Play Billing library, purchaseState 1 is PURCHASED and 2 is PENDING; the plugin
        // reports this through "pending".
        storeAnswers(BillingClient.BillingResponseCode.OK,
            "{\"productIds\": [\"omerta_vip_capo\"], \"purchaseToken\": \"jeton\", \"purchaseState\": 1}");
        JSONObject purchase = app.answer("paid").getJSONObject("data").getJSONArray("purchases").getJSONObject(0);
        assertEquals("omerta_vip_capo", purchase.getString("productId"));
        assertEquals("jeton", purchase.getString("token"));
        assertFalse(purchase.getBoolean("pending"));

        // With no buy running, later store answers can only go to listeners, answered under the id
        // "listener".
        app.post("OmertaBilling", "addListener", new JSObject().put("eventName", "purchasesUpdated"), "listener");
        app.idle();
        storeAnswers(BillingClient.BillingResponseCode.OK,
            "{\"productIds\": [\"omerta_starter\", \"autre\"], \"purchaseToken\": \"attente\", \"purchaseState\": 2}");
        JSONArray update = app.answer("listener").getJSONObject("data").getJSONArray("purchases");
        // The purchase with two product ids comes back as a single entry, and state 2 marks it
        // pending.
        assertEquals(1, update.length());
        assertTrue(update.getJSONObject(0).getBoolean("pending"));
    }

    @Test
    public void failuresAndClosingRejectTheRunningPurchase() throws Exception {
        startPurchase("failed");
        // An ERROR answer without purchases rejects the running buy with code PURCHASE_ERROR.
        storeAnswers(BillingClient.BillingResponseCode.ERROR, null);
        assertRejected(app.answer("failed"), "Le paiement n’a pas abouti.", "PURCHASE_ERROR");

        startPurchase("closed");
        // startPurchase can run again because the failed buy no longer counts as running;
        // destroying the bridge rejects the open one.
        app.activity.getBridge().onDestroy();
        app.idle();
        assertRejected(app.answer("closed"), "Paiement interrompu ; synchronisez vos achats à la reconnexion.", null);
    }
}
