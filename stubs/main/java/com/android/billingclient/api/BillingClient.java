// Stand-in for Google Play Billing's BillingClient: a store that connects at once and sells nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // Products and purchases the store knows: only what a test registers or adds.
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final Map<String, List<Purchase>> purchases = new HashMap<>();

    public static void registerProduct(SkuDetails skuDetails) {
        products.add(skuDetails);
    }

    public static void addPurchase(String skuType, Purchase purchase) {
        purchases.computeIfAbsent(skuType, k -> new ArrayList<>()).add(purchase);
    }

    public static void reset() {
        products.clear();
        purchases.clear();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The context given to newBuilder is ignored, and this build never throws, whereas Play
         * Billing's build rejects a missing listener or pending purchases that were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * The state listener is called at once on the caller's thread, where Play Billing reports
     * setup later; onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    // The flow opens, then the user backs out: nothing is bought.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The answer comes synchronously on the caller's thread, unlike Play Billing, which calls back
     * later.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.getType().equals(params.type) && params.skusList.contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> held = new ArrayList<>(purchases.getOrDefault(skuType, new ArrayList<>()));
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), held);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(ownership(params.purchaseToken, false));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(ownership(params.purchaseToken, true), params.purchaseToken);
    }

    // OK when a held purchase has the token (removing it when asked), ITEM_NOT_OWNED otherwise.
    private static BillingResult ownership(String purchaseToken, boolean remove) {
        for (List<Purchase> held : purchases.values()) {
            for (Purchase purchase : held) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    if (remove) {
                        held.remove(purchase);
                    }
                    return result(BillingResponseCode.OK, "");
                }
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }
}
