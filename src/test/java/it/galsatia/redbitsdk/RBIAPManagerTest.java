/*
 * Tests RBIAPManager against a BillingClient double that is reset and seeded with products before
 * each launch. The manager under test is the one held by RBActivityManager after Launcher starts
 * the activity. Its outcomes show up in three places: local broadcasts, summarized by seen();
 * FirebaseAnalytics events, summarized by events(); and two transaction lists kept in the default
 * SharedPreferences and written when the activity stops. Several tests seed those lists before the
 * launch to check how stored transactions are treated.
 */
package it.galsatia.redbitsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import gameserver.GameServer;
import it.galsatia.stonesandsails.Launcher;
import it.galsatia.stonesandsails.SASAppActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RBIAPManagerTest {
    /**
     * Only this product comes back from retrieveProducts, even when another product is registered
     * with the billing double.
     */
    private static final String C125 = "it.galsatia.stonesandsails.125coins";
    /**
     * Preference keys for tokens that were verified but not yet consumed (V) and for tokens that
     * were finished (F).
     */
    private static final String V = "verifiedTransactionsToConsume", F = "finishedTransactionsToConsume";
    private final List<Intent> got = new ArrayList<>();
    private ActivityController<SASAppActivity> ctl;

    private RBIAPManager start(SkuDetails... products) throws Exception {
        // The double is reset and seeded before the launch, so the manager created by the launch
        // sees only these products.
        BillingClient.reset();
        for (SkuDetails p : products) BillingClient.registerProduct(p);
        ctl = Launcher.launch();
        // Cleared after the launch, so events logged during startup are not counted by events().
        FirebaseAnalytics.clear();
        IntentFilter filter = new IntentFilter(RBIAPManager.productPurchased);
        filter.addAction(RBIAPManager.failedTransaction);
        filter.addAction(RBIAPManager.cancelledTransaction);
        filter.addAction(RBIAPManager.willResumeTransaction);
        filter.addAction(RBIAPManager.subscriptionInfo);
        LocalBroadcastManager.getInstance(ctl.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return RBActivityManager.getInstance().getIabManager();
    }

    /**
     * price_amount_micros is in millionths of the currency unit, so 1990000 becomes a price_value
     * of 1.99.
     */
    private static SkuDetails product(String id, String price, long micros) throws Exception {
        return new SkuDetails(String.format("{\"productId\":\"%s\",\"type\":\"inapp\",\"price\":\"%s\","
                + "\"price_amount_micros\":%d,\"price_currency_code\":\"JPY\",\"title\":\"Coins\"}", id, price, micros));
    }

    /**
     * Builds a single-purchase list from purchase JSON and a signature string; the order id is
     * "o-" followed by the token.
     */
    private static List<Purchase> purchase(String id, String token, int state) throws Exception {
        return Collections.singletonList(new Purchase(String.format("{\"orderId\":\"o-%s\",\"productId\":\"%s\","
                + "\"purchaseToken\":\"%s\",\"purchaseState\":%d}", token, id, token, state), "c2ln"));
    }

    private static BillingResult code(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // "action:product_id" of each broadcast since the last call
    private String seen() {
        Launcher.idle();
        StringBuilder s = new StringBuilder();
        // A missing product_id extra prints as "null", while an empty one leaves nothing after the
        // colon, so "failedTransaction:" and "willResumeTransaction:null" are told apart.
        for (Intent i : got) s.append(i.getAction()).append(':').append(i.getStringExtra("product_id")).append(' ');
        got.clear();
        return s.toString().trim();
    }

    private static String events() {
        StringBuilder s = new StringBuilder();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents())
            s.append(e.name).append(':').append(e.params.getString("product_identifier")).append(' ');
        return s.toString().trim();
    }

    @Test
    public void retrievesTheListedProducts() throws Exception {
        JSONArray[] out = new JSONArray[1];
        boolean[] ok = {true};
        // The assertions right after the call rely on the callback having run before
        // retrieveProducts returns. With no products registered, it reports failure and an empty
        // array.
        start().retrieveProducts((success, products) -> {
            ok[0] = success;
            out[0] = products;
        });
        assertFalse(ok[0]);
        assertEquals(0, out[0].length());

        start(product(C125, "\uffe5199", 1990000), product("it.galsatia.other", "1", 1))
                .retrieveProducts((success, products) -> {
                    ok[0] = success;
                    out[0] = products;
                });
        assertTrue(ok[0]);
        assertEquals(1, out[0].length());
        JSONObject p = out[0].getJSONObject(0);
        assertEquals("Coins", p.getString("title"));
        assertEquals(C125, p.getString("id"));
        // The fullwidth yen sign in the store price comes back as the ordinary yen sign, and
        // 1990000 micros gives a price_value of 1.99.
        assertEquals("\u00a5199", p.getString("price"));
        assertEquals(1.99, p.getDouble("price_value"), 1e-6);
        assertEquals("JPY", p.getString("currency"));
    }

    @Test
    public void buyingEndsCancelledAtTheUnpaidStore() throws Exception {
        RBIAPManager iap = start(product(C125, "1", 1));
        // The four purchase attempts produce three cancelledTransaction broadcasts with empty
        // product ids, and no analytics events.
        iap.buyProduct(C125);
        iap.buyProductWithData(C125, "{\"login_id\":\"u1\"}");
        iap.buyProductWithData(C125, "not json");
        iap.buyProduct("it.galsatia.unknown");
        assertEquals("cancelledTransaction: cancelledTransaction: cancelledTransaction:", seen());
        assertEquals("", events());
    }

    @Test
    public void answersPurchaseUpdates() throws Exception {
        // Token t1 is already in the verified list, so its PURCHASED update produces no broadcast.
        prefs().edit().putString(V, "[\"t1\"]").commit();
        RBIAPManager iap = start(product(C125, "1", 1));
        iap.onPurchasesUpdated(code(OK), purchase(C125, "t1", Purchase.PurchaseState.PURCHASED));
        assertEquals("", seen());
        // A pending purchase sends willResumeTransaction with no product id, and an OK result with
        // a null list sends failedTransaction with an empty id.
        iap.onPurchasesUpdated(code(OK), purchase(C125, "t2", Purchase.PurchaseState.PENDING));
        iap.onPurchasesUpdated(code(OK), null);
        assertEquals("willResumeTransaction:null failedTransaction:", seen());
        // ITEM_ALREADY_OWNED while a pending purchase is held is treated as a resumable
        // transaction, not as a failure.
        BillingClient.addPurchase(BillingClient.SkuType.INAPP, purchase(C125, "t3", Purchase.PurchaseState.PENDING).get(0));
        iap.onPurchasesUpdated(code(ITEM_ALREADY_OWNED), null);
        assertEquals("willResumeTransaction:null", seen());
        assertEquals("", events());

        // USER_CANCELED maps to cancelledTransaction, and every other error code, including the
        // unknown code 99, maps to failedTransaction. Each of these logs an iap_error event
        // carrying the product id.
        iap.onPurchasesUpdated(code(USER_CANCELED), purchase("p1", "t4", 0));
        iap.onPurchasesUpdated(code(ITEM_UNAVAILABLE), purchase("p2", "t5", 0));
        iap.onPurchasesUpdated(code(DEVELOPER_ERROR), purchase("p3", "t6", 0));
        iap.onPurchasesUpdated(code(99), purchase("p4", "t7", 0));
        assertEquals("cancelledTransaction:p1 failedTransaction:p2 failedTransaction:p3 failedTransaction:p4", seen());
        assertEquals("iap_error:p1 iap_error:p2 iap_error:p3 iap_error:p4", events());
    }

    @Test
    public void finishesVerifiedTransactions() throws Exception {
        // t1 is verified and held by the store, t2 is verified but not held, and t3 is unknown.
        // Between them the three calls produce one failedTransaction broadcast.
        prefs().edit().putString(V, "[\"t1\",\"t2\"]").putString(F, "[\"f0\"]").commit();
        RBIAPManager iap = start();
        BillingClient.addPurchase(BillingClient.SkuType.INAPP, purchase(C125, "t1", Purchase.PurchaseState.PURCHASED).get(0));
        iap.finishTransaction("t1");
        iap.finishTransaction("t2");
        iap.finishTransaction("t3");
        assertEquals("failedTransaction:", seen());
        BillingClient.newBuilder(ctl.get()).build()
                .queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, held) -> assertTrue(held.isEmpty()));
        // The lists are written when the activity stops: the verified list is empty and t2 is
        // appended after f0 in the finished list.
        ctl.pause().stop();
        assertEquals("[]", prefs().getString(V, ""));
        assertEquals("[\"f0\",\"t2\"]", prefs().getString(F, ""));
    }

    @Test
    public void keepsTransactionsAcrossStops() throws Exception {
        // Lists stored in the older form, an object keyed by order id with an mToken per entry,
        // are saved back as arrays of tokens. The duplicate token "a" is kept once, in first-seen
        // order, and sandboxTracking is left as it was.
        prefs().edit().putString(V, "{\"o1\":{\"mToken\":\"a\"},\"o2\":{\"mToken\":\"b\"},\"o3\":{\"mToken\":\"a\"}}")
                .putString(F, "{\"o4\":{\"mToken\":\"c\"}}").putString("sandboxTracking", "[\"o1\"]").commit();
        start();
        ctl.pause().stop();
        assertEquals("[\"a\",\"b\"]", prefs().getString(V, ""));
        assertEquals("[\"c\"]", prefs().getString(F, ""));
        assertEquals("[\"o1\"]", prefs().getString("sandboxTracking", ""));
    }

    @Test
    public void asksTheServerForListedSubscriptionsOnly() throws Exception {
        // The local GameServer answers subscription lookups, and the executor override makes those
        // requests finish inline.
        GameServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RBIAPManager iap = start();
        String vip = "it.galsatia.stonesandsails.vip";
        // A subscription id that is not listed in kIAPSubs is never sent to the server, so no
        // broadcast follows.
        iap.getSubscriptionInfo(vip, "token-vip-1");
        assertEquals("", seen());
        // kIAPSubs is static and shared by all tests, so the id is removed in the finally block
        // even when a call throws.
        RBAppConstants.kIAPSubs.add(vip);
        try {
            iap.getSubscriptionInfo(vip, "token-vip-1");
            iap.getSubscriptionInfo(vip, "token-unknown");
            Launcher.idle();
        } finally {
            RBAppConstants.kIAPSubs.remove(vip);
        }
        // The known token returns JSON with an order id, while the unknown token returns the
        // literal text "{ expired: true }".
        assertEquals(2, got.size());
        assertEquals("GPA.0000-0000-0000-00001", new JSONObject(got.get(0).getStringExtra("subscription_info")).getString("orderId"));
        assertEquals("{ expired: true }", got.get(1).getStringExtra("subscription_info"));
    }
}
