/*
 * Wraps Google Play Billing for an Android app: it connects a BillingClient, caches product
 * details, starts purchases, checks each completed purchase first with a local signature test and
 * then with a remote server over HTTP, and reports every outcome to the rest of the app as
 * LocalBroadcastManager intents and Firebase Analytics events. Purchase tokens move through two
 * lists: into verifiedTransactionsToConsume when remote verification succeeds, then into
 * finishedTransactionsToConsume when the app calls finishTransaction, and out of that list once
 * acknowledgement succeeds and consumption returns OK or ITEM_NOT_OWNED. These lists and a list of
 * order IDs flagged as sandbox are reloaded from default SharedPreferences in onStart and written
 * back in onStop. init must run before any call that touches billingClient, and product lookups
 * only work after the asynchronous details queries started by a successful setup have answered.
 */
package it.galsatia.redbitsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listeners so that one object receives purchase updates (registered in init
 * through setListener) and product detail answers (passed as the callback in
 * querySkuDetailsAsync).
 */
public class RBIAPManager implements PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * isEnvReady becomes true only when billing setup returns OK and is reset on disconnect and in
     * onDestroy; purchaseFlowLaunched holds the return value of the last launchPurchaseFlow call
     * made by buyProductWithData.
     */
    private boolean isEnvReady = false, purchaseFlowLaunched = false;

    private BillingClient billingClient;
    /**
     * SkuDetails keyed by SKU id, filled by onSkuDetailsResponse from both the INAPP and the SUBS
     * query; a later answer for the same id replaces the earlier entry.
     */
    private Map<String, SkuDetails> products = new HashMap<>();
    /**
     * SKU id to type string (INAPP or SUBS); it picks the verification branch in
     * RemoteVerificationTask, and a purchase whose SKU is missing here is skipped by
     * handleOrderStateSuccess.
     */
    private Map<String, String> skutypes = new HashMap<>();
    /**
     * Tokens the server has verified but the app has not yet finished; a token found here is
     * broadcast again instead of being verified again.
     */
    private ArrayList<String> verifiedTransactionsToConsume = new ArrayList<>();
    /**
     * Tokens the app has finished that still wait for acknowledgement and consumption; a token
     * stays here until consumePurchase succeeds, so each later purchase query retries it.
     */
    private ArrayList<String> finishedTransactionsToConsume = new ArrayList<>();
    /**
     * Order IDs whose verification answer carried a purchaseType field; notifyPurchase reports
     * them with sandbox true, and RemoteVerificationTask skips the iap_verified event for them.
     */
    private ArrayList<String> sandboxTracking = new ArrayList<>();

    /**
     * Created lazily by getInstance and never replaced, so it keeps the first Activity it was
     * given.
     */
    public static RBIAPManager mInstance;

    /**
     * Used to build the billing client, launch the purchase flow, send local broadcasts, read
     * preferences and reach Firebase Analytics through its Application.
     */
    private final Activity context;

    /**
     * Receives the result of retrieveProducts, which calls it synchronously on the caller's
     * thread; products is empty whenever success is false.
     */
    public interface OnProductsRetrievedListener {
        /**
         * Callback for when products have been retrieved and the products JSONArray is available.
         */
        void onProductsRetrieved(boolean success, JSONArray products);
    }

    /**
     * Carries product_id, transaction_id (the purchase token in notifyPurchase), timestamp in
     * seconds, the sandbox flag and, when available, custom_data, purchaseToken and
     * subscription_info.
     */
    public static final String productPurchased = "productPurchased";
    /**
     * Carries product_id, which is empty when the failing purchase is unknown.
     */
    public static final String failedTransaction = "failedTransaction";
    /**
     * Carries product_id, empty when the billing result had no purchase list.
     */
    public static final String cancelledTransaction = "cancelledTransaction";
    /**
     * Sent without extras for pending purchases and whenever remote verification could not be
     * completed, meaning the purchase stays unverified and is handled again by a later query.
     */
    public static final String willResumeTransaction = "willResumeTransaction";
    /**
     * Carries only subscription_info, a JSON-like text with the server's subscription data or a
     * failure marker.
     */
    public static final String subscriptionInfo = "subscriptionInfo";

    // -----------------------------------------------------------------------------------------
    // Application flow
    // -----------------------------------------------------------------------------------------

    private RBIAPManager(Activity context) {
        // Private, so instances come only from getInstance.
        this.context = context;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Normal way to detect when initialization is complete.
     *
     * @return true once the billing client is connected.
     */
    public boolean isHelperReady() {
        return isEnvReady;
    }

    /**
     * Must be called before any method that uses billingClient, which stays null until here;
     * pending purchases are enabled, so purchases can arrive in the PENDING state that
     * handleOrderStateSuccess turns into a willResumeTransaction broadcast.
     */
    public void init() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connection is asynchronous: until onBillingSetupFinished reports OK, isHelperReady is
        // false and retrieveProducts reports failure.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isEnvReady = true;
                    // Products are queried only after a successful setup, so the product and type
                    // maps stay empty if setup fails.
                    querySkuDetailsAsync();
                }
                RBUtils.debugLog("[RBIAPManager]: init()" + billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is attempted here; isEnvReady stays false until init is called
                // again.
                isEnvReady = false;
                RBUtils.debugLog("[RBIAPManager]: init() Client failed to connect.");
            }
        });
    }

    /**
     * Returns the single shared instance; an Activity passed on later calls is ignored because the
     * instance keeps the one from the first call.
     */
    static RBIAPManager getInstance(Activity context) {
        if (mInstance == null) {
            synchronized (RBIAPManager.class) {
                if (mInstance == null) {
                    mInstance = new RBIAPManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Logs a Firebase Analytics event with the product id, extra info and description; when
     * iapinfo is null or empty it falls back to rb_iapInfoValue stored in the Cocos2dxPrefsFile
     * preferences, or "" if that key is absent.
     */
    public void trackIAPEvent(String productID, String eventName, String iapinfo, String description) {
        SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        if (iapinfo == null || iapinfo.isEmpty()) {
            iapinfo = settings.getString("rb_iapInfoValue", "");
        }
        // The Activity's Application must be a RedBitApp, otherwise this cast throws
        // ClassCastException.
        FirebaseAnalytics firebaseAnalytics = ((RedBitApp)context.getApplication()).getFirebaseAnalytics();
        // An empty product id logs nothing, so failures and cancellations reported with "" produce
        // a broadcast but no analytics event.
        if (!productID.equals("")) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("product_identifier", productID);
            eventBundle.putString("iap_info", iapinfo);
            eventBundle.putString("description", description);
            firebaseAnalytics.logEvent(eventName, eventBundle);
        }
    }

    /**
     * Only logs; Play Billing returns purchase results through onPurchasesUpdated instead.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        RBUtils.debugLog("[IAB] handleActivityResult");

    }

    /**
     * Restores the three lists saved by onStop; it should run before purchases are processed so
     * that tokens from earlier sessions are recognised instead of being verified again.
     */
    public void onStart() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        String verifiedTransactionsToConsumeJson = preferences.getString("verifiedTransactionsToConsume", "");
        String finishedTransactionsToConsumeJson = preferences.getString("finishedTransactionsToConsume", "");
        String sandboxTrackingJson = preferences.getString("sandboxTracking", "");

        RBUtils.debugLog("verifiedTransactionsToConsumeJson: " + verifiedTransactionsToConsumeJson);
        RBUtils.debugLog("finishedTransactionsToConsumeJson: " + finishedTransactionsToConsumeJson);
        RBUtils.debugLog("sandboxTrackingJson: " + sandboxTrackingJson);

        TypeToken<ArrayList<String>> type = new TypeToken<ArrayList<String>>() {
        };
        // Current data is a JSON array of token strings read with Gson; an empty stored value
        // keeps the in-memory list as it is.
        if (!verifiedTransactionsToConsumeJson.isEmpty()) {
            try {
                // If the stored text is an object rather than an array Gson throws
                // JsonSyntaxException and the fallback below reads the older map format, for
                // example {"k":{"mToken":"t1"}} gives the token t1, each token added once.
                verifiedTransactionsToConsume = gson.fromJson(verifiedTransactionsToConsumeJson, type.getType());
            } catch (JsonSyntaxException e) {
                try {
                    String purchaseToken;
                    JSONObject json_obj = new JSONObject(verifiedTransactionsToConsumeJson);
                    Iterator<String> itr = json_obj.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        JSONObject pItem = json_obj.getJSONObject(key);
                        purchaseToken = pItem.getString("mToken");
                        if (!verifiedTransactionsToConsume.contains(purchaseToken)) {
                            verifiedTransactionsToConsume.add(purchaseToken);
                        }
                    }

                } catch (JSONException e1) {
                    RBUtils.errorLog(e1.getMessage());
                }
            } catch (Exception e) {
                RBUtils.errorLog(e.getMessage());
            }
            RBUtils.debugLog(verifiedTransactionsToConsume.toString() + " " + verifiedTransactionsToConsume.size());
        }
        // Same two-format reading as for the verified list.
        if (!finishedTransactionsToConsumeJson.isEmpty()) {
            try {
                finishedTransactionsToConsume = gson.fromJson(finishedTransactionsToConsumeJson, type.getType());
            } catch (JsonSyntaxException e) {
                // older data is stored as a map of Purchase objects, read the tokens from it
                String purchaseToken;
                try {
                    JSONObject json_obj = new JSONObject(finishedTransactionsToConsumeJson);
                    Iterator<String> itr = json_obj.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        JSONObject pItem = json_obj.getJSONObject(key);
                        purchaseToken = pItem.getString("mToken");
                        if (!finishedTransactionsToConsume.contains(purchaseToken)) {
                            finishedTransactionsToConsume.add(purchaseToken);
                        }
                    }
                } catch (JSONException e1) {
                    RBUtils.errorLog(e1.getMessage());
                }
            } catch (Exception e) {
                RBUtils.errorLog(e.getMessage());
            }
            RBUtils.debugLog(finishedTransactionsToConsume.toString() + " " + finishedTransactionsToConsume.size());
        }
        // Unlike the token lists there is no fallback parse here, so a JsonSyntaxException from
        // malformed stored text propagates out of onStart.
        if (!sandboxTrackingJson.isEmpty()) {
            sandboxTracking = gson.fromJson(sandboxTrackingJson, type.getType());
            RBUtils.debugLog(sandboxTracking.toString() + " " + sandboxTracking.size());
        }
    }

    /**
     * Saves all three lists as JSON arrays of strings; because this always writes the array form,
     * data once in the older map format is read by the Gson path at the next onStart.
     */
    public void onStop() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new Gson();
        RBUtils.debugLog(verifiedTransactionsToConsume.toString());
        RBUtils.debugLog(finishedTransactionsToConsume.toString());
        RBUtils.debugLog(sandboxTracking.toString());

        String verifiedTransactionsToConsumeJson = gson.toJson(verifiedTransactionsToConsume);
        String finishedTransactionsToConsumeJson = gson.toJson(finishedTransactionsToConsume);
        String sandboxTrackingJson = gson.toJson(sandboxTracking);

        RBUtils.debugLog(verifiedTransactionsToConsumeJson);
        RBUtils.debugLog(finishedTransactionsToConsumeJson);
        RBUtils.debugLog(sandboxTrackingJson);


        editor.putString("verifiedTransactionsToConsume", verifiedTransactionsToConsumeJson);
        editor.putString("finishedTransactionsToConsume", finishedTransactionsToConsumeJson);
        editor.putString("sandboxTracking", sandboxTrackingJson);
        // commit writes synchronously, so the lists are stored before onStop returns.
        editor.commit();
    }

    /**
     * The connection is ended and the client set to null only when it is ready; after that any
     * billing call needs a new init.
     */
    public void onDestroy() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        isEnvReady = false;
    }

    // -----------------------------------------------------------------------------------------
    // Products
    // -----------------------------------------------------------------------------------------

    /**
     * Queries the details of the in-app products and of the subscriptions;
     * the results arrive in onSkuDetailsResponse.
     */
    private void querySkuDetailsAsync() {
        // Two queries are needed because SkuDetailsParams takes one SKU type; both answers arrive
        // separately in onSkuDetailsResponse and are merged into products and skutypes.
        List<String> productsIds = new ArrayList<>();
        List<String> subsProductsIds = new ArrayList<>();
        // The in-app ids and the subscription ids come from RBAppConstants and are copied into
        // plain lists for the builders.
        for (String id : RBAppConstants.kIABCItemsIDs) {
            productsIds.add(id);
        }

        // query product
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(productsIds)
                .build();
        billingClient.querySkuDetailsAsync(params, this);

        //query subs
        for (String id : RBAppConstants.kIAPSubs) {
            subsProductsIds.add(id);
        }
        SkuDetailsParams subsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(subsProductsIds)
                .build();
        // Subscription ids go in their own query so their details are stored with the SUBS type
        // that RemoteVerificationTask relies on.
        billingClient.querySkuDetailsAsync(subsParams, this);
    }

    /**
     * Answers synchronously from the cache: not ready or no cached details yields failure with an
     * empty array; otherwise it passes every cached product in HashMap value order, not in the
     * order of the id constants.
     */
    public void retrieveProducts(OnProductsRetrievedListener listener) {
        if (!isHelperReady()) {
            productsRetrieved(listener, false, null);

        } else {
            if (products.isEmpty()) {
                productsRetrieved(listener, false, null);
            } else {
                productsRetrieved(listener, true, new ArrayList<>(products.values()));
            }
        }
    }

    /**
     * Turns SkuDetails into a JSON array of objects with title, id, price, price_value and
     * currency; when result is false the listener gets an empty array, and a JSONException stops
     * the loop while the listener still gets true with the products built so far.
     */
    private void productsRetrieved(OnProductsRetrievedListener listener, boolean result, List<SkuDetails> skuDetails) {
        JSONArray productsRetrieved = new JSONArray();
        if (result) {
            try {
                for (SkuDetails details : skuDetails) {
                    JSONObject product = new JSONObject();

                    product.put("title", details.getTitle());
                    product.put("id", details.getSku());
                    // the fullwidth yen sign is replaced by the regular one
                    product.put("price", details.getPrice().replace("\uffe5", "\u00a5"));
                    // Price in micros divided by one million, for example 4990000 micros gives
                    // 4.99.
                    product.put("price_value", ((float) details.getPriceAmountMicros() / 1000000f));
                    product.put("currency", details.getPriceCurrencyCode());

                    productsRetrieved.put(product);
                }
            } catch (JSONException e) {
                RBUtils.errorLog("productsRetrieved: " + e.getMessage());
            }
        }
        listener.onProductsRetrieved(result, productsRetrieved);
    }

    /**
     * Returns true only when the product is cached and the billing flow launched with an OK
     * result; true means the purchase screen opened, and the outcome arrives later in
     * onPurchasesUpdated.
     */
    public boolean launchPurchaseFlow(Activity activity, String productId, String customData) {
        SkuDetails skuDetails = products.get(productId);
        if (skuDetails != null) {
            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setSkuDetails(skuDetails);

            if (customData != "")
                flowParamsBuilder.setObfuscatedAccountId(customData);

            final BillingResult result = billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                return true;
            else {
                RBUtils.errorLog("Billing failed: + " + result.getDebugMessage());
                return false;
            }
        } else {
            RBUtils.errorLog("SkuDetails not found for: " + productId);
            return false;
        }
    }

    /**
     * Expects customData to be a JSON object and forwards only its login_id value, for example
     * {"login_id":"abc","x":1} sends abc; a parse error or a missing login_id is logged and the
     * purchase still starts with "".
     */
    public void buyProductWithData(String pid, String customData) {
        RBUtils.debugLog("[IAB] launching purchase flow for product " + pid);
        String logId = "";
        if (customData != "") {
            try {
                JSONObject jObject = new JSONObject(customData);
                logId = jObject.getString("login_id");
            } catch (JSONException err) {
                Log.e("IAB", "error on parsing to json");
                RBUtils.errorLog("[IAB]" + err.getMessage());
            }
        }
        // The stored Activity is used to host the billing flow, so the flow starts from the
        // Activity given to getInstance.
        purchaseFlowLaunched = launchPurchaseFlow(context, pid, logId);

    }

    /**
     * Same flow as buyProductWithData with no account id attached.
     */
    public void buyProduct(String pid) {
        RBUtils.debugLog("[IAB] launching purchase flow for product " + pid);
        buyProductWithData(pid, "");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        RBUtils.debugLog("[IAB]: onPurchasesUpdated");
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    // An OK result without a purchase list is reported as a failure for an unknown
                    // product.
                    notifyFailedPurchase("", "Null Purchases.");
                    return;
                }
                handleOrderStateSuccess(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                handleOrderStateCancel(purchases);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                RBUtils.debugLog("[IAB]: onPurchasesUpdated, Purchases unavailable.");
                handleOrderStateFailed(purchases, billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                RBUtils.errorLog("[IAB]: onPurchasesUpdated, Developer Error.");
                handleOrderStateFailed(purchases, billingResult.getDebugMessage());
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // An already owned item means an earlier purchase was not consumed; querying owned
                // purchases runs it through handleOrderStateSuccess again so it can be verified or
                // finished.
                handleOrderProductOwned(purchases);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                handleOrderStateFailed(purchases, billingResult.getDebugMessage());
                break;
        }
    }
    /*
     * Handle purchase cancelled by user
     * */
    private void handleOrderStateCancel(List<Purchase> purchases) {
        RBUtils.debugLog("[IAB] handleOrderStateCancel");
        if (purchases == null) {
            notifyCancelledPurchase("");
            return;
        }
        for (Purchase purchase : purchases) {
            notifyCancelledPurchase(purchase.getSkus().get(0));
        }
    }

    /**
     * Like handleOrderStateCancel but sends failedTransaction with the billing debug message; a
     * null list gives one broadcast with an empty product id.
     */
    private void handleOrderStateFailed(List<Purchase> purchases, final String errorMessage) {
        RBUtils.debugLog("[IAB] handleOrderStateFailed");
        if (purchases == null) {
            notifyFailedPurchase("", errorMessage);
            return;
        }
        for (Purchase purchase : purchases) {
            notifyFailedPurchase(purchase.getSkus().get(0), errorMessage);
        }
    }

    /**
     * The given list is not used; both purchase types are queried again and the answers go through
     * handleOrderStateSuccess.
     */
    private void handleOrderProductOwned(List<Purchase> purchases) {
        RBUtils.debugLog("[IAB] handleOrderProductOwned");
        queryPurchases();
    }

    /**
     * Shared by onPurchasesUpdated and queryPurchases, so it must tolerate purchases it has seen
     * before: the token lists decide whether a purchase is broadcast again, retried for
     * acknowledgement, or sent to remote verification.
     */
    private void handleOrderStateSuccess(List<Purchase> purchases) {
        RBUtils.debugLog("[IAB] handleOrderStateSuccess");
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases only trigger willResumeTransaction; they are processed when a
                // later update or query reports them as purchased.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Intent resumeInt = new Intent(willResumeTransaction);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(resumeInt);
                    continue;
                }

                //Verifying signature
                if (isSignatureValid(purchase)) {
                    List<String> skusList = purchase.getSkus();
                    // Purchases with no SKU are skipped because every later step reads the first
                    // SKU.
                    if (skusList.isEmpty()) continue;
                    String purchaseToken = purchase.getPurchaseToken();
                    String mainSku = skusList.get(0);

                    //already verified but not finished yet, notify it again
                    if (verifiedTransactionsToConsume.contains(purchaseToken)) {
                        // The app has not yet called finishTransaction for this token, so it
                        // receives the purchase again.
                        notifyPurchase(purchase);
                    } else if (finishedTransactionsToConsume.contains(purchaseToken)) {
                        // The app already finished this token but acknowledgement or consumption
                        // did not complete, so that chain is retried.
                        acknowledgePurchase(purchaseToken);
                    } else {
                        //skip products whose type is unknown
                        if (skutypes.get(mainSku) == null) continue;

                        //if not try remote validation
                        remoteVerification(purchase);
                    }

                } else {
                    // A purchase failing the signature test is only logged: no broadcast and no
                    // analytics event are sent for it.
                    Log.e("IAB", "Invalid signature verify publicKey, SKIP PURCHASE");
                }
            }
        }
        RBUtils.debugLog("[IAB] handleOrderStateSuccess purchase Finish.");
    }

    /**
     * Logs an iap_error event with errorMsg as iap_info (skipped when mainSku is empty), then
     * broadcasts failedTransaction with the product id.
     */
    public void notifyFailedPurchase(String mainSku, final String errorMsg) {
        RBUtils.debugLog("[IAB] notifyFailedPurchase - " + errorMsg);

        trackIAPEvent(mainSku, "iap_error", errorMsg, "IAP fallito");

        Intent failInt = new Intent(failedTransaction);
        failInt.putExtra("product_id", mainSku);
        LocalBroadcastManager.getInstance(context).sendBroadcast(failInt);
    }

    public void notifyCancelledPurchase(String mainSku) {
        RBUtils.debugLog("[IAB] notifyCancelledPurchase");

        // iap_info is null here, so trackIAPEvent uses the stored rb_iapInfoValue.
        trackIAPEvent(mainSku, "iap_error", null, "IAP annullato");

        Intent cancelInt = new Intent(cancelledTransaction);
        cancelInt.putExtra("product_id", mainSku);
        LocalBroadcastManager.getInstance(context).sendBroadcast(cancelInt);
    }

    /**
     * Builds and sends productPurchased for a verified purchase; the optional info holds the
     * subscription JSON text when the caller has it.
     */
    public void notifyPurchase(Purchase purchase, String... info) {
        RBUtils.debugLog("[IAB] Notifying purchase " + purchase.getPurchaseToken() + " for " + purchase.getSkus().get(0));

        // Purchase time in milliseconds becomes whole seconds through integer division, for
        // example 123456789 ms gives 123456.
        int purchaseTimeSeconds = (int) (purchase.getPurchaseTime() / 1000);
        // The sandbox flag is true only for order IDs recorded by RemoteVerificationTask.
        boolean isSandbox = sandboxTracking.contains(purchase.getOrderId());

        Intent resultInt = new Intent(productPurchased);
        resultInt.putExtra("product_id", purchase.getSkus().get(0));
        resultInt.putExtra("transaction_id", purchase.getPurchaseToken());
        resultInt.putExtra("timestamp", String.valueOf(purchaseTimeSeconds));
        resultInt.putExtra("sandbox", isSandbox);
        if (purchase.getDeveloperPayload() != "")
            resultInt.putExtra("custom_data", purchase.getDeveloperPayload());
        else if (purchase.getAccountIdentifiers().getObfuscatedAccountId() != "")
            resultInt.putExtra("custom_data", String.format("{\"login_id\":\"%s\"}", purchase.getAccountIdentifiers().getObfuscatedAccountId()));

        // For subscription SKUs the first info element, supplied by RemoteVerificationTask or
        // RemoteSubscriptionInfoTask, goes out as subscription_info together with the token.
        if (info != null && RBAppConstants.kIAPSubs.contains(purchase.getSkus().get(0))) {
            resultInt.putExtra("purchaseToken", purchase.getPurchaseToken());
            resultInt.putExtra("subscription_info", info[0]);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(resultInt);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            RBUtils.errorLog("onSKuDetailsResponse: " + result.getDebugMessage());
            return;
        }
        if (list != null && !list.isEmpty()) {
            for (SkuDetails details : list) {
                products.put(details.getSku(), details);
                skutypes.put(details.getSku(), details.getType());
            }
        } else {
            RBUtils.errorLog("onSKuDetailsResponse: response Ok but result empty");
        }
    }

    /*
     * Exclusive part for subscriptions
     * */
    public void getSubscriptionInfo(String subId, String purchaseToken) {
        if (!RBAppConstants.kIAPSubs.contains(subId)) return;

        new RemoteSubscriptionInfoTask(context.getPackageName(), purchaseToken, subId).execute();
    }

    @SuppressLint("NewApi")
    private void consumePurchase(String purchaseToken) {
        billingClient.consumeAsync(ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                {
                    RBUtils.debugLog(" consumePurchase: Consumption successful. Delivering entitlement.");
                    finishedTransactionsToConsume.remove(purchaseToken);
                }
                else
                    RBUtils.errorLog("consumePurchase: Error while consuming: " + billingResult.getDebugMessage());

                RBUtils.debugLog("consumePurchase, End consumption flow.");
            }
        });
    }

    /**
     * Acts only for tokens in the verified list, so an unknown token or a second call for the same
     * token does nothing; the token is moved to the finished list before acknowledging, so if that
     * chain fails onStop still saves it and a later query retries.
     */
    public void finishTransaction(String purchaseToken) {
        //this is called when the client consumed the item from local storage
        RBUtils.debugLog("[IAB] finish transaction: "+purchaseToken);
        if(verifiedTransactionsToConsume.contains(purchaseToken)) {
            verifiedTransactionsToConsume.remove(purchaseToken);
            if(!finishedTransactionsToConsume.contains(purchaseToken)) {
                finishedTransactionsToConsume.add(purchaseToken);
                acknowledgePurchase(purchaseToken);
            }
        }
    }

    /**
     * Acknowledges the token and, only on OK, consumes it; on failure a failedTransaction
     * broadcast with an empty product id is sent and the token stays in the finished list.
     */
    private void acknowledgePurchase(String purchaseToken){
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken).build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumePurchase(purchaseToken);
                } else {
                    RBUtils.errorLog("acknowledgePurchase: Unable to acknowledge the purchase :" + purchaseToken);
                    notifyFailedPurchase("", "Unable to acknowledge the purchase: " + purchaseToken);
                }
            }
        });
    }

    /**
     * Public entry that runs the owned-purchase query for both types, which also retries
     * unverified or unfinished purchases.
     */
    public void checkTransactions() {
        Log.i("IAB", "refresh purchases");
        queryPurchases();
    }

    /**
     * Two independent asynchronous queries; each successful answer goes separately through
     * handleOrderStateSuccess, and an error for one type does not stop the other.
     */
    private void queryPurchases(){
        RBUtils.debugLog("[IAB] queryPurchases INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                RBUtils.errorLog("queryPurchases: Problem getting purchases: " + billingResult.getDebugMessage());
            } else {
                handleOrderStateSuccess(purchases);
            }
        });
        RBUtils.debugLog("[IAB] queryPurchases SUBS");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                RBUtils.errorLog("queryPurchases: Problem getting purchases: " + billingResult.getDebugMessage());
            } else {
                handleOrderStateSuccess(purchases);
            }
        });
    }

    public void restoreProducts() {
    }

    @SuppressLint("StaticFieldLeak")
    private class RemoteSubscriptionInfoTask extends AsyncTask<String, String, String[]> {
        static private final String subscriptionCheckerUrl = "https://api.store-backend.example/product/IAP/subscription_checker.php";
        private final Purchase purchase;
        private final String packageName;
        private final String purchaseToken;
        private final String itemID;
        /**
         * Every request from this task is sent with item type "subs".
         */
        private final String itemType = "subs";

        /**
         * Used after remote verification of a subscription; keeps the Purchase so onPostExecute
         * can report it as a purchase.
         */
        RemoteSubscriptionInfoTask(Activity activity, Purchase purchase, String itemID) {
            super();
            this.purchase = purchase;
            this.packageName = activity.getPackageName();
            this.purchaseToken = purchase.getPurchaseToken();
            this.itemID = itemID;
        }

        /**
         * Used by the public getSubscriptionInfo; purchase is null, which sends onPostExecute down
         * the subscriptionInfo branches.
         */
        RemoteSubscriptionInfoTask(String packageName, String purchaseToken, String itemID) {
            super();
            this.purchase = null;
            this.packageName = packageName;
            this.purchaseToken = purchaseToken;
            this.itemID = itemID;
        }

        /**
         * Posts package name, product id, token, app code, item type and the current time in
         * seconds as JSON, then returns the body and the HMAC header value as a two-element array,
         * or null on any failure.
         */
        protected String[] doInBackground(String... data) {
            String[] result = new String[2];
            // Create a new HttpClient and Post Header
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Only the connection timeout is set, to 60000 ms (60 s); the read timeout stays at
            // the client default.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost request = new HttpPost(subscriptionCheckerUrl);

            JSONObject json = new JSONObject();
            try {
                json.put("package_name", packageName);
                json.put("product_id", itemID);
                json.put("token", purchaseToken);
                json.put("c", "APP_CODE_PLACEHOLDER");
                json.put("item_type", itemType);
                json.put("t", System.currentTimeMillis() / 1000);

                request.setEntity(new StringEntity(json.toString()));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(request);

                // Without a non-empty HMAC header the answer cannot be checked, so
                // willResumeTransaction is sent and null is returned, which onPostExecute reports
                // as unknownError.
                if (!response.containsHeader("HMAC") || response.getFirstHeader("HMAC").getValue().length() == 0) {
                    Intent willResumeInt = new Intent(willResumeTransaction);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(willResumeInt);
                    return null;
                }

                String hmac = response.getFirstHeader("HMAC").getValue();
                StringBuilder builder = new StringBuilder();

                HttpEntity entity = response.getEntity();
                InputStreamReader inputStream = new InputStreamReader(entity.getContent());
                BufferedReader reader = new BufferedReader(inputStream);

                String line;
                // readLine drops line breaks, so the digest in onPostExecute is computed over the
                // body with its lines joined together.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                result[0] = builder.toString();
                result[1] = hmac;

                RBUtils.debugLog(result[0]);
                return result;
            } catch (IOException e) {
                RBUtils.debugLog("[IAB] RemoteSubscriptionInfoTask::doInBackground (IOException): oh jeez Rick!, " + e.getMessage());
            } catch (JSONException e) {
                RBUtils.debugLog("[IAB] RemoteSubscriptionInfoTask::doInBackground (JSONException): ill-formed json, " + e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the main thread; it recomputes the digest of the body with RBUtils.hashHmac and
         * a fixed key, lowercased, and compares it to the header with a case-sensitive equals, so
         * only a matching digest and a recognised status produce a specific broadcast.
         */
        protected void onPostExecute(String[] result) {
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result[0]);
                    String hmac = result[1];
                    String ourHmac = RBUtils.hashHmac(result[0], "HMAC_SECRET_PLACEHOLDER").toLowerCase();

                    if (hmac.length() > 0 && ourHmac.length() > 0) {
                        if (hmac.equals(ourHmac)) {
                            Boolean expired;
                            // Decides whether the answer becomes a productPurchased broadcast or a
                            // subscriptionInfo broadcast.
                            Boolean currentPurchase = (purchase != null);

                            // Create the Intent to be broadcast
                            Intent resultInt = null;
                            String stringToNotify = null;

                            if (json.has("status") && json.get("status").equals("OK")) {
                                // The message field holds the subscription data as JSON text.
                                String subInfo = (String) json.get("message");
                                Log.i("IAB", subInfo);
                                if (currentPurchase)
                                    notifyPurchase(purchase, subInfo);
                                else {
                                    // Without a Purchase the message must be a JSON object with
                                    // orderId, otherwise the JSONException branch below reports a
                                    // failure.
                                    JSONObject expJson = new JSONObject(subInfo);
                                    String orderId = (String) expJson.get("orderId");

                                    // Create the Intent to be broadcast
                                    resultInt = new Intent(subscriptionInfo);
                                    resultInt.putExtra("subscription_info", subInfo);

                                    LocalBroadcastManager.getInstance(context).sendBroadcast(resultInt);
                                }
                                return;
                            } else if (json.has("error_code") && json.get("error_code").equals(2)) {
                                String msg = "";
                                expired = false;
                                if (json.has("message"))
                                    msg = (String) json.get("message");
                                // The message must itself be JSON with error.code; an absent
                                // message leaves msg empty, and parsing it throws into the
                                // JSONException branch.
                                JSONObject msgJSON = new JSONObject(msg);
                                Integer error_code = (Integer) msgJSON.getJSONObject("error").get("code");
                                // Code 410 marks the subscription as expired; any other code is
                                // reported as unknownError when there is no Purchase.
                                if (error_code == 410)
                                    expired = true;

                                if (currentPurchase) {
                                    // Notifying purchase
                                    int purchaseTimeSeconds = (int) (purchase.getPurchaseTime() / 1000);

                                    resultInt = new Intent(productPurchased);
                                    resultInt.putExtra("product_id", itemID);
                                    // In this branch transaction_id is the order id, whereas
                                    // notifyPurchase puts the purchase token there.
                                    resultInt.putExtra("transaction_id", purchase.getOrderId());
                                    resultInt.putExtra("timestamp", String.valueOf(purchaseTimeSeconds));
                                    resultInt.putExtra("purchaseToken", purchase.getPurchaseToken());
                                    // Subscription info with a negative expiry, so the receiver
                                    // still gets a productPurchased broadcast for the purchase.
                                    resultInt.putExtra("subscription_info", "{ expiryTimeMillis: -1000 }");

                                    LocalBroadcastManager.getInstance(context).sendBroadcast(resultInt);
                                } else {
                                    stringToNotify = "{ error: unknownError }";
                                    if (expired)
                                        stringToNotify = "{ expired: true }";
                                    // Create the Intent to be broadcast
                                    resultInt = new Intent(subscriptionInfo);
                                    resultInt.putExtra("subscription_info", stringToNotify);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(resultInt);
                                }
                                return;
                            }
                        }
                    }
                    // HMAC didn't match or unexpected response
                } catch (JSONException e) {
                    // server error, json didn't parse
                    RBUtils.debugLog("[IAB] RemoteSubscriptionInfoTask::onPostExecute (JSONException)" + e.getMessage());
                    // Both branches log the same iap_error event; nothing is logged when purchase
                    // is absent and itemID is null.
                    if (this.purchase != null && !this.purchase.getOrderId().isEmpty())
                        trackIAPEvent(this.itemID, "iap_error", null, "IAP Wrong Server Response");
                    else if(this.itemID != null)
                        trackIAPEvent(this.itemID, "iap_error", null, "IAP Wrong Server Response");

                    // After this failure broadcast the method falls through to the unknownError
                    // broadcast below, so receivers get both.
                    Intent resultInt = new Intent(subscriptionInfo);
                    resultInt.putExtra("subscription_info", "{ failure: true }");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(resultInt);
                }

            }

            // broadcasting the negative result
            Intent resultInt = new Intent(subscriptionInfo);
            resultInt.putExtra("subscription_info", "{ error: unknownError }");
            LocalBroadcastManager.getInstance(context).sendBroadcast(resultInt);

        }
    }

    private void getSubscriptionInfo(Purchase p, String mainSku) {
        if (!BillingClient.SkuType.SUBS.equals(skutypes.get(mainSku))) return;
        new RemoteSubscriptionInfoTask(context, p, mainSku).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class RemoteVerificationTask extends AsyncTask<String, String, String[]> {
        static private final String receiptCheckerUrl = "https://api.store-backend.example/product/IAP/validator_google.php";

        private Purchase purchase;
        private String sku;
        private String item_type;

        /**
         * The type is read from skutypes when the task is created; handleOrderStateSuccess starts
         * the task only for SKUs with a known type.
         */
        public RemoteVerificationTask(Purchase p) {
            this.purchase = p;
            this.sku = p.getSkus().get(0);
            item_type = skutypes.get(this.sku);
        }

        @Override
        protected String[] doInBackground(String... inputdata) {
            String[] result = new String[2];
            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost request = new HttpPost(receiptCheckerUrl);

            JSONObject json = new JSONObject();
            try {
                json.put("receipt", inputdata[0]);
                json.put("signature", inputdata[1]);
                json.put("product_id", this.sku);
                json.put("package_name", this.purchase.getPackageName());
                json.put("token", this.purchase.getPurchaseToken());
                json.put("item_type", this.item_type);
                json.put("c", "APP_CODE_PLACEHOLDER");
                json.put("t", System.currentTimeMillis() / 1000);

                request.setEntity(new StringEntity(json.toString()));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(request);

                // Without a non-empty HMAC header the answer cannot be checked: the purchase stays
                // unverified and willResumeTransaction is sent; the analytics event is logged only
                // when the order id is non-empty.
                if (!response.containsHeader("HMAC") || response.getFirstHeader("HMAC").getValue().length() == 0) {
                    if (this.purchase != null && !this.purchase.getOrderId().isEmpty())
                        trackIAPEvent(this.sku, "iap_error", null, "IAP Wrong Server Response");
                    // not verified yet, the transaction will be resumed later
                    Intent willResumeInt = new Intent(willResumeTransaction);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(willResumeInt);

                    return null;
                }

                String hmac = response.getFirstHeader("HMAC").getValue();
                StringBuilder builder = new StringBuilder();

                HttpEntity entity = response.getEntity();
                InputStreamReader inputStream = new InputStreamReader(entity.getContent());
                BufferedReader reader = new BufferedReader(inputStream);

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                result[0] = builder.toString();
                result[1] = hmac;

                RBUtils.debugLog(result[0]);
                return result;

            } catch (ClientProtocolException e) {
                RBUtils.debugLog("[IAB] RemoteVerificationTask::doInBackground (ClientProtocolException) " + e.getMessage());
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty())
                    trackIAPEvent(this.sku, "iap_error", null, "IAP Wrong Server Response");
                // not verified yet, the transaction will be resumed later
                Intent willResumeInt = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(willResumeInt);
            } catch (IOException e) {
                RBUtils.debugLog("[IAB] RemoteVerificationTask::doInBackground (IOException)" + e.getMessage());
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty())
                    trackIAPEvent(this.sku, "iap_error", null, "IAP Server Unreachable");
                // not verified yet, the transaction will be resumed later
                Intent willResumeInt = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(willResumeInt);
            } catch (JSONException e) {
                RBUtils.debugLog("[IAB] RemoteVerificationTask::doInBackground (JSONException)" + e.getMessage());
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty())
                    trackIAPEvent(this.sku, "iap_error", null, "IAP Request Data Error");
                // not verified yet, the transaction will be resumed later
                Intent willResumeInt = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(willResumeInt);
            }

            return null;
        }

        /**
         * Both the body and the header must be non-empty; doInBackground either fills both
         * elements or returns null.
         */
        protected void onPostExecute(String[] result) {
            if (result != null && result[0].length() != 0 && result[1].length() != 0) {
                try {
                    JSONObject json = new JSONObject(result[0]);
                    String hmac = result[1];
                    String ourHmac = RBUtils.hashHmac(result[0], "HMAC_SECRET_PLACEHOLDER").toLowerCase();

                    if (hmac.length() > 0 && ourHmac.length() > 0) {
                        if (hmac.equals(ourHmac)) {
                            // A matching digest with status OK is the only path that records the
                            // purchase; every other combination ends in the KO branch below.
                            if (json.has("status") && json.get("status").equals("OK")) {
                                RBUtils.debugLog("IAP: remote verification OK");
                                if(json.has("purchase")) {
                                    JSONObject tmp_obj = json.getJSONObject("purchase");
                                    // The presence of purchaseType in the server's purchase object
                                    // is what marks the order id as sandbox.
                                    if (tmp_obj.has("purchaseType")) {
                                        sandboxTracking.add(purchase.getOrderId());
                                    }
                                }
                                // The switch uses the type cached for this SKU when the details
                                // were loaded.
                                switch (skutypes.get(sku)) {
                                    case BillingClient.SkuType.INAPP: {
                                        // The token is added and broadcast only once; a repeated
                                        // verification of a token already in the list sends
                                        // nothing from here, while handleOrderStateSuccess covers
                                        // re-notification.
                                        if (!verifiedTransactionsToConsume.contains(this.purchase.getPurchaseToken())) {
                                            verifiedTransactionsToConsume.add(this.purchase.getPurchaseToken());
                                            if (this.purchase != null && !sandboxTracking.contains(this.purchase.getOrderId()))
                                                trackIAPEvent(this.sku, "iap_verified", null, "IAP verificato");
                                            notifyPurchase(this.purchase);
                                        }
                                        break;
                                    }
                                    // Subscription tokens are not added to
                                    // verifiedTransactionsToConsume, so finishTransaction has no
                                    // effect for them and each later query sends them to
                                    // verification again.
                                    case BillingClient.SkuType.SUBS: {
                                        if(this.purchase != null && !sandboxTracking.contains(this.purchase.getOrderId()))
                                            trackIAPEvent(this.sku, "iap_verified", null, "IAP verificato");
                                        if (json.has("purchase")) {
                                            // This local JSONObject shadows the purchase field,
                                            // which is why the Purchase is reached through
                                            // this.purchase in this block.
                                            JSONObject purchase = json.getJSONObject("purchase");
                                            if (purchase.has("error")) {
                                                Log.i("IAB", "getSubscriptionInfo");
                                                // When the server's purchase object reports an
                                                // error, subscription data is fetched separately and
                                                // that task sends the broadcast.
                                                getSubscriptionInfo(this.purchase, this.sku);
                                                break;
                                            }

                                            String info[] = new String[1];
                                            info[0] = purchase.toString();
                                            // The server's purchase object is passed as the
                                            // subscription info text.
                                            notifyPurchase(this.purchase, info);
                                        }
                                        break;
                                    }
                                    default:
                                        RBUtils.errorLog("unknown sku types, or empty");
                                }
                                return;
                            }
                        }
                    }

                    // HMAC didn't match or the status is not OK
                    RBUtils.debugLog("IAP: remote verification KO");
                    if (this.purchase != null)
                        trackIAPEvent(this.sku, "iap_error", null, "IAP ricevuta invalida");
                    notifyFailedPurchase(this.sku, "IAP: remote verification KO");
                } catch (JSONException e) {
                    // server error, json didn't parse
                    RBUtils.debugLog("[IAB] RemoteVerificationTask::onPostExecute (JSONException)" + e.getMessage());
                    if (this.purchase != null && !this.purchase.getOrderId().isEmpty())
                        trackIAPEvent(this.sku, "iap_error", null, "IAP Wrong Server Response");
                    // not verified yet, the transaction will be resumed later
                    Intent willResumeInt = new Intent(willResumeTransaction);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(willResumeInt);
                }

            } else {
                // error from our server

                RBUtils.debugLog("IAP: remote verification ERROR");
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty())
                    trackIAPEvent(this.sku, "iap_error", null, "IAP Wrong Server Response");
                // not verified yet, the transaction will be resumed later
                Intent willResumeInt = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(willResumeInt);
            }
        }
    }

    /**
     * Packs the original purchase JSON and its signature for the task; the thread pool lets
     * several verifications run at once, while their onPostExecute calls run one at a time on the
     * main thread.
     */
    private void remoteVerification(Purchase purchase) {
        RBUtils.debugLog("[IAB] starting remote verification");
        String[] info = new String[2];
        info[0] = purchase.getOriginalJson();
        info[1] = purchase.getSignature();
        new RemoteVerificationTask(purchase).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);

    }

    /**
     * Delegates to Security.verifyPurchase with the purchase's original JSON and signature;
     * handleOrderStateSuccess skips any purchase for which this returns false.
     */
    private boolean isSignatureValid(Purchase purchase) {
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }
}
