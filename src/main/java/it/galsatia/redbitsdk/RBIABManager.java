/*
 * Manages in-app billing through an IabHelper held by a single shared instance bound to an
 * Activity. It sets up billing, or waits for connectivity when offline, and queries inventory for
 * the consumable and non-consumable SKU arrays in RBAppConstants. It launches purchases and sends
 * each new purchase to a remote server, whose HMAC-signed reply decides whether the purchase is
 * accepted. Verified consumables wait in verifiedTransactionsToConsume until finishTransaction
 * moves them to finishedTransactionsToConsume for consumption, and verified non-consumables go
 * into confirmedTransactions; all three maps are keyed by order id. Outcomes reach the app as
 * local broadcasts using the three action strings at the end of the class. The maps are saved to
 * default shared preferences in onStop and reloaded in onStart.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.galsatia.redbitsdk.iabhelperutils.IabBroadcastReceiver;
import it.galsatia.redbitsdk.iabhelperutils.IabHelper;
import it.galsatia.redbitsdk.iabhelperutils.IabResult;
import it.galsatia.redbitsdk.iabhelperutils.Inventory;
import it.galsatia.redbitsdk.iabhelperutils.Purchase;
import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is itself a BroadcastReceiver so it can listen for connectivity changes while billing
 * setup is deferred. It implements the IabHelper listener interfaces so this one instance receives
 * the setup, inventory, purchase and consumption callbacks. The IabBroadcastListener side receives
 * purchase-update broadcasts forwarded by mBroadcastReceiver.
 */
public class RBIABManager extends BroadcastReceiver implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnIabSetupFinishedListener, IabHelper.OnConsumeMultiFinishedListener, IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Shared by getDeveloperPayload and verifyDeveloperPayload, so a payload made by one can be
     * recomputed identically by the other.
     */
    private static final String HMAC_ALGORITHM = "HmacSHA1";

    /**
     * Used for system services, receiver registration, local broadcasts and launching the purchase
     * flow. Because the instance is created once, this stays the Activity passed to the first
     * getInstance call.
     */
    private Activity context;
    /**
     * Set to null by onDestroy; the callbacks and entry points test for null to detect that the
     * helper was disposed while an operation was pending.
     */
    private IabHelper mHelper;
    /**
     * Created and registered in init for purchase-update broadcasts, and unregistered in
     * onDestroy.
     */
    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Filled only by a successful full inventory query. A non-empty list serves as the cache in
     * retrieveProducts and stops onReceive from starting billing again.
     */
    private ArrayList<SkuDetails> products = new ArrayList<SkuDetails>();

    // verification state of transactions, keyed by order id
    private HashMap<String,Purchase> verifiedTransactionsToConsume = new HashMap<String,Purchase>();
    /**
     * Consumables that finishTransaction has handed to consumption. handleConsumeResult removes an
     * entry on success, so entries left after a failed or skipped consume are retried by
     * checkTransactions.
     */
    private HashMap<String,Purchase> finishedTransactionsToConsume = new HashMap<String,Purchase>();
    /**
     * Non-consumables the server accepted. An order id found here is notified directly on restore
     * and inventory checks, without another round trip to the server.
     */
    private HashMap<String,Purchase> confirmedTransactions = new HashMap<String,Purchase>();


    /**
     * Passed to launchPurchaseFlow; the matching activity result must reach the helper through
     * handleActivityResult for onIabPurchaseFinished to be called.
     */
    static final int RC_REQUEST = 70001;

    /**
     * SKU of the purchase in flight. onIabPurchaseFinished reads and clears it to look up an
     * already-owned item in currentInventory.
     */
    private String purchasingProduct;

    // static instance to this RBIABManager instance
    private static RBIABManager mInstance;

    // Needed for IAP Retrieval at first launch
    public interface OnProductsRetrievedListener {
        /**
         * Receives false with a null list when retrieval cannot start or the query fails.
         * Otherwise it receives true and the manager's own products list.
         */
        public void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products);
    }

    // listener waiting for the inventory query in progress
    private OnProductsRetrievedListener productsRetrievedlistener;
    /**
     * Last inventory from a successful full query; null until one succeeds. checkTransactions and
     * the already-owned purchase path read it.
     */
    private Inventory currentInventory;

    /**
     * Needed to handle singleton access
     * @param context
     */
    private RBIABManager(Activity context) {
        // Only the helper is built here; no setup starts until init is called.
        this.context = context;
        String base64EncodedPublicKey = RBUtils.XORDecode("fn89di5dcnolDglHBl8cPl4RSTcnYjwvdSchdSY4Dicqeid0dR4tcCZpLC9EWyFiC1wcczNZIB0tWjQpVj9BAQ0BFjp2JyIZFy0CLQ1YLWJ7EE1CAV0ERX1XW1Yzb15MLxpbcBhdIxQ2LS9NAwcpXXASIGMjHHA0Igo0X1EeFEsGeQA/VnoGBBR1cgAxATBOJlM5AEw8MzYTHDIqcQgDXCQufyUORAB1eDsIBlZhADlUBjJxIW57BF4wDQMqAl4qPTE7GlBmFl4NJV9sKBsFLgMGWVUDCBMcPlM8A2VTEwQwY2NFCyxSQzQGTCEkNSoUHH8UCFo8BkAEJnsXD0QNbw80PlweTzMqW08AUFF/ZmwCEStnOlJECjEvMjI1YwBcQAgsdxUlfRJWZwJ4YRYlXDFaBSlkVzJmC3ZLbiQZG1otGxRPKCASIydhAyIHEBtMUV4BJwJWOkd1AzAFDGBQHnoALXxXQwdRM1g0WAdnRSE/NRREVlg2JQ0xBQ4pH39WFWIncncoJ3E=", "YOUR_OBFUSCATION_KEY");

        // The helper's public key comes from RBUtils.XORDecode applied to a fixed encoded literal
        // with a fixed key string.
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false, "rbdebug");
    }

    /**
     * When no network is active, this object is registered for CONNECTIVITY_ACTION and onReceive
     * starts setup later. Otherwise setup starts at once and continues in onIabSetupFinished. The
     * purchase-update receiver is registered on both paths.
     */
    public void init() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also accepts a network that is still coming up, so setup may
        // start before the connection is fully usable.
        connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if(!connected) {
            RBUtils.debugLog("[IAB] not connected to internet, IAB setup delayed");
            try {
                // Unregistering first prevents a second init from registering this receiver twice.
                // The IllegalArgumentException it throws when nothing was registered is swallowed.
                this.context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
            this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        else {
            // Start IAB setup process
            try {
                RBUtils.debugLog("[IAB] starting setup");
                // An IllegalStateException here is only logged, so billing stays unset and later
                // entry points return early through their isSetupDone checks.
                mHelper.startSetup(this);
            }
            catch (IllegalStateException exc) {
                RBUtils.debugLog("[IAB] exception in IAB setup: " + exc.getMessage());
            }
        }

        mBroadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        this.context.registerReceiver(mBroadcastReceiver, broadcastFilter);
    }

    /**
     * Singleton getInstance
     */
    static RBIABManager getInstance(Activity context) {
        // Double-checked creation under the class lock. Once an instance exists, the Activity
        // passed to later calls is ignored.
        if (mInstance == null) {
            synchronized (RBIABManager.class) {
                if (mInstance == null) {
                    mInstance = new RBIABManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns the live map, so changes made by a caller alter the manager's state directly.
     */
    public HashMap<String,Purchase> getVerifiedTransactionsToConsume() {
        return verifiedTransactionsToConsume;
    }

    /**
     * Replaces the map wholesale; any entries in the previous map are dropped.
     */
    public void setVerifiedTransactionsToConsume(HashMap<String,Purchase> verifiedTransactionsToConsume) {
        this.verifiedTransactionsToConsume = verifiedTransactionsToConsume;
    }

    /**
     * The unchecked cast throws ClassCastException when the object is not a HashMap. The key and
     * value types are not checked at runtime.
     */
    public void setVerifiedTransactionsToConsume(Serializable ser)
    {
        this.setVerifiedTransactionsToConsume((HashMap<String,Purchase>)ser);
    }

    /**
     * Returns the live map of purchases waiting for a successful consume.
     */
    public HashMap<String,Purchase> getFinishedTransactionsToConsume() {
        return finishedTransactionsToConsume;
    }

    public void setFinishedTransactionsToConsume(HashMap<String,Purchase> finishedTransactionsToConsume) {
        this.finishedTransactionsToConsume = finishedTransactionsToConsume;
    }

    public void setFinishedTransactionsToConsume(Serializable ser)
    {
        this.setFinishedTransactionsToConsume((HashMap<String,Purchase>)ser);
    }

    /**
     * Returns the live map of server-accepted non-consumables.
     */
    public HashMap<String,Purchase> getConfirmedTransactions() {
        return confirmedTransactions;
    }

    public void setConfirmedTransactions(HashMap<String,Purchase> confirmedTransactions) {
        this.confirmedTransactions = confirmedTransactions;
    }

    public void setConfirmedTransactions(Serializable ser)
    {
        this.setConfirmedTransactions((HashMap<String,Purchase>)ser);
    }

    /***
     * Track iap events
     */
    public void trackIAPEvent(String productID, String eventName, String eventDescription, String defaultEventDescription) {
        // An empty or null description falls back to the stored "rb_iapInfoValue" string, or to an
        // empty string if none is stored.
        SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", 0);
        if (eventDescription == null || eventDescription.isEmpty())
            eventDescription = prefs.getString("rb_iapInfoValue", "");

        // The cast requires the application object to be a RedBitApp.
        FirebaseAnalytics firebaseAnalytics = ((RedBitApp)this.context.getApplication()).getFirebaseAnalytics();
        SkuDetails product = getProduct(productID);
        // Events are logged only for SKUs present in products, so nothing is recorded before a
        // successful inventory query has filled that list.
        if (product != null) {
            Bundle googleAnalyticsEvent = new Bundle();
            googleAnalyticsEvent.putString("product_identifier", productID);
            googleAnalyticsEvent.putString("iap_info", eventDescription);
            googleAnalyticsEvent.putString("description", defaultEventDescription);
            firebaseAnalytics.logEvent(eventName, googleAnalyticsEvent);
        }
    }


    /**
     * Check if iab helper is ready to start iap flows
     * @return
     */
    public boolean isHelperReady() {
        // Ready means the helper exists, its setup has completed and no other asynchronous helper
        // operation is running; IabHelper runs one at a time.
        if (mHelper == null || !mHelper.isSetupDone() || mHelper.ismAsyncInProgress())
            return false;

        return true;
    }

    /**
     * Retrieves products and pending transactions
     * @param listener
     */
    public void retrieveProducts(OnProductsRetrievedListener listener) {

        // this is useful to provide a way to retrieve info from the product
        if (products.size() > 0) {
            // Three early exits come before any query. A filled cache is returned with true. A
            // pending listener means a query is already running, so the caller gets false. A
            // helper that is not ready also gives false. Only then is the listener stored and one
            // query started.
            listener.onProductsRetrieved(true, products);
            return;
        }

        // this is when the setup is still in progress
        if (this.productsRetrievedlistener != null) {
            listener.onProductsRetrieved(false, null);
            return;
        }

        // build full product list
        List<String> products = new ArrayList<String>();
        // Consumables first, then non-consumables. onQueryInventoryFinished walks the two arrays
        // separately, so order here does not matter to it.
        products.addAll(Arrays.asList(RBAppConstants.kIABCItemsIDs));
        products.addAll(Arrays.asList(RBAppConstants.kIABNCItemsIDs));

        if (mHelper == null || !mHelper.isSetupDone() || mHelper.ismAsyncInProgress()) {
            listener.onProductsRetrieved(false, null);
            return;
        }

        // The listener is stored only after the readiness check, so a refused call never leaves a
        // stale listener that would block later calls.
        this.productsRetrievedlistener = listener;
        // The true flag asks for SKU details as well as owned purchases; products is filled from
        // those details.
        mHelper.queryInventoryAsync(true, products, this);
    }


    /**
     * buyProduct
     * @param product
     */
    public void buyProduct(String product) {
        RBUtils.debugLog("[IAB] launching purchase flow for product " + product);
        // Computed before the readiness check. It depends only on the SKU, so the same product
        // always gets the same payload.
        String payload = getDeveloperPayload(product);

        if (!isHelperReady()) {
            RBUtils.debugLog("[IAB] async task in progress");
            return;
        }

        // Recorded only when a flow is actually launched, so onIabPurchaseFinished sees the SKU of
        // this flow.
        purchasingProduct = product;

        mHelper.launchPurchaseFlow(context, product, RC_REQUEST, this, payload);
    }

    /**
     * starts the restore process
     */
    public void restoreProducts() {
        // Restore re-verifies or re-notifies owned non-consumables. Consumables are left to the
        // normal inventory path.
        RBUtils.debugLog("[IAB] launching restore purchases flow ");
        if (mHelper == null || !mHelper.isSetupDone() || mHelper.ismAsyncInProgress()) {
            RBUtils.debugLog("[IAB] async task in progress");
            return;
        }

        // only non-consumables symmetric restore
        List<String> products = Arrays.asList(RBAppConstants.kIABNCItemsIDs);
        // The result goes to restorePurchasesListener rather than to this object. As a result,
        // products, currentInventory and productsRetrievedlistener are left untouched by a
        // restore.
        mHelper.queryInventoryAsync(true, products, restorePurchasesListener);
    }

    QueryInventoryFinishedListener restorePurchasesListener = new QueryInventoryFinishedListener() {
        // Mirrors the non-consumable part of checkTransactions, but works on the fresh restore
        // inventory instead of currentInventory.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            RBUtils.debugLog("[IAB] restorePurchasesListener");

            boolean error = false;

            if (mHelper == null || !mHelper.isSetupDone()) {
                error = true;
            }
            // Is it a failure?
            else if (result.isFailure()) {
                RBUtils.debugLog("[IAB] failed to query inventory: " + result);
                error = true;
            }
            else {
                RBUtils.debugLog("[IAB] query inventory was successful");
                for (int i = 0; i < RBAppConstants.kIABNCItemsIDs.length; i++) {
                    if (inventory.hasDetails(RBAppConstants.kIABNCItemsIDs[i])) {
                        RBUtils.debugLog("[IAB] product " + inventory.getSkuDetails(RBAppConstants.kIABNCItemsIDs[i]).toString());
                        Purchase purchase = inventory.getPurchase(RBAppConstants.kIABNCItemsIDs[i]);
                        if (purchase != null && verifyDeveloperPayload(purchase)) {
                            // Known order ids are notified directly. Unknown ones go to
                            // remoteVerification, which adds them to confirmedTransactions if the
                            // server accepts them.
                            if (confirmedTransactions.containsKey(purchase.getOrderId()) )
                                notifyPurchase(purchase);
                            else
                                remoteVerification(purchase);
                        }
                    }
                }
            }
            // Only a helper or query failure is reported. A successful restore that finds no
            // purchases sends no broadcast at all.
            if (error) {
                Intent intent = new Intent(failedTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    };


    /**
     * finishes a single transaction, if it was verified or finished
     * @param transactionId
     */
    public void finishTransaction(String transactionId) {
        // The id is an order id, as used for the map keys. The entry moves to the finished map
        // before consumption is tried, so a busy helper only delays it: checkTransactions consumes
        // it later. Ids not in the verified map are ignored.
        RBUtils.debugLog("[IAB] finish transaction: " + transactionId);
        if (verifiedTransactionsToConsume.containsKey(transactionId)) {
            Purchase purchase = verifiedTransactionsToConsume.get(transactionId);
            verifiedTransactionsToConsume.remove(transactionId);
            finishedTransactionsToConsume.put(purchase.getOrderId(), purchase);
            if (mHelper == null || !mHelper.isSetupDone() || mHelper.ismAsyncInProgress()) {
                return;
            }
            mHelper.consumeAsync(purchase, this);
        }
    }

    /**
     * Launches finish flow for pending (confirmed) but not finished transactions
     */
    public void checkTransactions() {

        // Runs three independent passes: batch-consume finished purchases, re-broadcast verified
        // consumables the app has not yet finished, and recheck non-consumables from the last
        // inventory.
        RBUtils.debugLog("[IAB] Checking pending transactions");
        // if there are finished but unconsumed purchases, let's start their consumption
        if(!finishedTransactionsToConsume.isEmpty()) {
            RBUtils.debugLog("[IAB] consuming finishedTransactionsToConsume");
            // The helper gets a snapshot list of the map's values; handleConsumeResult later
            // removes each successful entry from the map itself.
            ArrayList<Purchase> purchases = new ArrayList<Purchase>(finishedTransactionsToConsume.values());
            mHelper.consumeAsync(purchases, this);
        }

        // if there are purchases to notify, let's notify them
        if(!verifiedTransactionsToConsume.isEmpty()) {
            RBUtils.debugLog("[IAB] notifying verifiedTransactionsToConsume");
            // Re-notifying without removing anything means each verified consumable is broadcast
            // on every call until finishTransaction is called for it.
            ArrayList<Purchase> purchases = new ArrayList<Purchase>(verifiedTransactionsToConsume.values());
            for(Purchase p : purchases)
                notifyPurchase(p);
        }

        // Skipped until a full inventory query has succeeded at least once.
        if(currentInventory != null) {
            for (int i = 0; i < RBAppConstants.kIABNCItemsIDs.length; i++) {
                if (currentInventory.hasDetails(RBAppConstants.kIABNCItemsIDs[i])) {
                    RBUtils.debugLog("[IAB] checking non-consumable product " + currentInventory.getSkuDetails(RBAppConstants.kIABNCItemsIDs[i]).toString());
                    Purchase purchase = currentInventory.getPurchase(RBAppConstants.kIABNCItemsIDs[i]);
                    if (purchase != null && verifyDeveloperPayload(purchase)) {
                        if (confirmedTransactions.containsKey(purchase.getOrderId()) )
                            notifyPurchase(purchase);
                        else
                            remoteVerification(purchase);
                    }
                }
            }
        }
    }

    /**
     * get a product in the products arraylist
     * @param sku
     * @return the SkuDetails corresponding to "sku", if it exists
     */
    public SkuDetails getProduct(String sku) {
        // Linear search by SKU. It returns null when the SKU is unknown or products have not been
        // loaded yet.
        for (SkuDetails product : products) {
            if (product.getSku().equals(sku))
                return product;
        }

        return null;
    }

    /**
     * This returns a payload string
     * @param itemID
     */
    public String getDeveloperPayload(String itemID) {
        // The payload is the Base64 HMAC-SHA1 of the SKU followed by a fixed suffix, keyed with a
        // fixed string. Flag 0 is Base64.DEFAULT, which ends the text with a newline. If any
        // crypto or encoding step throws, an empty string is returned.
        String message = itemID + "STNSLS";
        String out = "";

        try {
            SecretKeySpec key = new SecretKeySpec(("YOUR_OBFUSCATION_KEY").getBytes("UTF-8"), HMAC_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(key);

            byte[] bytes = mac.doFinal(message.getBytes("UTF-8"));

            out = new String(Base64.encodeToString(bytes, 0));
        } catch (Exception e) {
            // empty payload on failure
        }

        return out;
    }

    /**
     * Develoer payload verification
     * @param p
     * @return
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // Recomputes the payload exactly as getDeveloperPayload does and compares it with the one
        // stored in the purchase. The comparison result is written to the debug log.
        String payload = p.getDeveloperPayload();

        String itemID = p.getSku();
        String message = itemID + "STNSLS";
        String out;
        try {
            SecretKeySpec key = new SecretKeySpec(("YOUR_OBFUSCATION_KEY").getBytes("UTF-8"), HMAC_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(key);

            byte[] bytes = mac.doFinal(message.getBytes("UTF-8"));

            out = new String(Base64.encodeToString(bytes, 0));
        } catch (Exception e) {
            RBUtils.debugLog("[IAB] verify payload exception :" + e.getMessage());
            return true;
        }

        if (out.equals(payload))
            RBUtils.debugLog("[IAB] payload OK - local: " + out + " remote: " + payload);
        else
            RBUtils.debugLog("[IAB] payload KO - local: " + out + " remote: " + payload);

        return true;
    }

    /**
     * Remote receipt verification
     */
    void remoteVerification(Purchase purchase) {

        // The original JSON and signature go to the server as sent by the store. The network work
        // runs off the main thread, and the outcome is handled in onPostExecute.
        RBUtils.debugLog("[IAB] starting remote verification");
        String receipt = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        new RemoteVerificationTask(purchase).execute(receipt, signature);
    }

    /**
     * Sends the receipt to the validation server and checks the HMAC-signed answer
     */
    private class RemoteVerificationTask extends AsyncTask<String, String, String[]> {
        /**
         * The purchase being checked. onPostExecute stores it in a map and broadcasts it if the
         * server accepts it.
         */
        private Purchase purchase;

        public RemoteVerificationTask(Purchase purchase) {
            this.purchase = purchase;
        }

        /**
         * Posts a JSON body to the validation endpoint. It returns the body and the HMAC header as
         * a two-element array, or null when the header is missing or empty. Network and protocol
         * errors track an event and broadcast willResumeTransaction so the app can retry later.
         */
        @Override
        protected String[] doInBackground(String... params)
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://validator.example/product/IAP/validator_google.php");

            InputStream inputStream;
            String result = "";
            String verificationHMAC = "";

            try {
                JSONObject postData = new JSONObject();

                postData.put("receipt", params[0]);
                postData.put("signature", params[1]);
                postData.put("product_id",this.purchase.getSku());
                postData.put("package_name",this.purchase.getPackageName());
                postData.put("token",this.purchase.getToken());
                postData.put("item_type", this.purchase.getItemType());
                postData.put("c", "STNSLS");
                // Unix time in seconds, truncated; for example 1700000000999 ms becomes
                // 1700000000.
                postData.put("t", System.currentTimeMillis() / 1000);

                StringEntity se = new StringEntity(postData.toString());

                httpPost.setEntity(se);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // containsHeader is tested first, so getFirstHeader, which returns null when the
                // header is absent, is only dereferenced when a header exists.
                if(!httpResponse.containsHeader("HMAC") || httpResponse.getFirstHeader("HMAC").getValue().length() == 0) {
                    // wrong server response
                    if (this.purchase != null && !this.purchase.getOrderId().isEmpty()) {
                        trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP Wrong Server Response");
                    }
                    Intent intent = new Intent(willResumeTransaction);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return null;
                }
                verificationHMAC = httpResponse.getFirstHeader("HMAC").getValue();

                HttpEntity httpEntity = httpResponse.getEntity();

                inputStream = httpEntity.getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;

                // Lines are joined without separators, so the body that is parsed and hashed in
                // onPostExecute has its line breaks removed.
                while ((line = bufferedReader.readLine()) != null)
                    stringBuilder.append(line);

                result = new String(stringBuilder.toString());

                RBUtils.debugLog(result);

            }
            catch (ClientProtocolException e) {
                RBUtils.debugLog("[IAB] RemoteVerificationTask::doInBackground (ClientProtocolException) " + e.getMessage());
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty()) {
                    trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP Wrong Server Response");
                }
                Intent intent = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
            catch (IOException e) {
                RBUtils.debugLog("[IAB] RemoteVerificationTask::doInBackground (IOException)" + e.getMessage());
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty()) {
                    trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP Server Unreachable");
                }
                Intent intent = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
            catch (JSONException e) {
                RBUtils.debugLog("[IAB] RemoteVerificationTask::doInBackground (JSONException)" + e.getMessage());
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty()) {
                    trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP Request Data Error");
                }
                // Let's continue anyway
                notifyPurchase(this.purchase);
            }

            return new String[]{result, verificationHMAC};
        }

        /**
         * Runs on the main thread. The reply is accepted only when the HMAC of the body, computed
         * with the fixed key and lowercased, equals the header string exactly and the JSON status
         * is "OK". A null or empty result, or unparsable JSON, broadcasts willResumeTransaction as
         * a retryable outcome. A signature mismatch or a non-OK status broadcasts
         * failedTransaction.
         */
        @Override
        protected void onPostExecute(String[] ret) {
            if (ret == null || ret[0].length() == 0 || ret[1].length() == 0) {
                RBUtils.debugLog("IAP: remote verification ERROR");
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty()) {
                    trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP Wrong Server Response");
                }
                Intent intent = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            }

            try {
                JSONObject result = new JSONObject(ret[0]);
                String signature = ret[1];

                String computedHash = RBUtils.hashHmac(ret[0], "YOUR_OBFUSCATION_KEY").toLowerCase();

                // A "purchaseType" field inside the reply's purchase object marks the purchase as
                // sandbox, which suppresses the success and invalid-receipt analytics events
                // below.
                if (result.has("purchase") && result.getJSONObject("purchase").has("purchaseType")) {
                    this.purchase.setSandboxOrderId(this.purchase.getSku());
                    this.purchase.setSandbox(true);

                }
                if (signature.length() > 0 && computedHash.length() > 0 && signature.equals(computedHash)) {
                    if (result.has("status") && result.get("status").equals("OK")) {
                        RBUtils.debugLog("IAP: remote verification OK");
                        if (this.purchase != null) {

                            if (Arrays.asList(RBAppConstants.kIABCItemsIDs).contains(this.purchase.getSku())) { // consumable
                                // An order already in the map is ignored, so a purchase verified
                                // twice is stored and broadcast only once.
                                if (!verifiedTransactionsToConsume.containsKey(this.purchase.getOrderId())) {
                                    verifiedTransactionsToConsume.put(this.purchase.getOrderId(), this.purchase);
                                    if (this.purchase != null && !this.purchase.isSandbox())
                                        trackIAPEvent(this.purchase.getSku(), "iap_verified", null, "IAP verificato");
                                    notifyPurchase(this.purchase);
                                }
                            }
                            else if (Arrays.asList(RBAppConstants.kIABNCItemsIDs).contains(this.purchase.getSku())) { // non-consumable
                                // Same duplicate guard for non-consumables. A SKU in neither array
                                // passes verification but is neither stored nor broadcast.
                                if (!confirmedTransactions.containsKey(this.purchase.getOrderId())) {
                                    confirmedTransactions.put(this.purchase.getOrderId(), this.purchase);
                                    if (this.purchase != null && !this.purchase.isSandbox())
                                        trackIAPEvent(this.purchase.getSku(), "iap_verified", null, "IAP restore verificato");
                                    notifyPurchase(this.purchase);
                                }
                            }
                        }
                    }
                    else {
                        RBUtils.debugLog("IAP: remote verification KO");
                        if (this.purchase != null && !this.purchase.isSandbox())
                            trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP ricevuta invalida");
                        Intent intent = new Intent(failedTransaction);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
                else {
                    RBUtils.debugLog("IAP: remote verification KO");
                    if (this.purchase != null && !this.purchase.isSandbox())
                        trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP ricevuta invalida");
                    Intent intent = new Intent(failedTransaction);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

            }
            catch (JSONException e) {
                // api response parsing exception!
                RBUtils.debugLog("[IAB] RemoteVerificationTask::onPostExecute (JSONException)" + e.getMessage());
                if (this.purchase != null && !this.purchase.getOrderId().isEmpty()) {
                    trackIAPEvent(this.purchase.getSku(), "iap_error", null, "IAP Wrong Server Response");
                }
                Intent intent = new Intent(willResumeTransaction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }


    /**
     * Consume Result Handler
     * @param purchase
     * @param result
     */
    public void handleConsumeResult(Purchase purchase, IabResult result) {
        // A successful consume removes the purchase from the finished map. On failure the entry
        // stays there, so the next checkTransactions call tries to consume it again.
        if (result.isSuccess()) {
            RBUtils.debugLog("[IAB] transaction " + purchase.getOrderId() + " for " + purchase.getSku() + " consumption successful");
            if (finishedTransactionsToConsume.containsKey(purchase.getOrderId())) {
                finishedTransactionsToConsume.remove(purchase.getOrderId());
            }
        }
        else {
            RBUtils.debugLog("[IAB] transaction " + purchase.getOrderId() + " for " + purchase.getSku() + " consumption failed");
            if (purchase != null && !purchase.getOrderId().isEmpty()) {
                trackIAPEvent(purchase.getSku(), "iap_error", "Consume fallito", "Consume fallito");
            }
        }
    }


    /**
     * Broadcasts a purchase notification
     * @param purchase
     */
    public void notifyPurchase(Purchase purchase) {
        // Convenience overload that passes null custom data.
        notifyPurchase(purchase, null);
    }
    public void notifyPurchase(Purchase purchase, String customData) {
        // notify iab transaction
        RBUtils.debugLog("[IAB] Notifying purchase " + purchase.getOrderId() + " for " + purchase.getSku());


        // Milliseconds become whole seconds before the int cast. For example 1700000000123 becomes
        // 1700000000, well below the int limit of 2147483647.
        int purchaseTime = (int)(purchase.getPurchaseTime() / 1000);

        Intent intent = new Intent(productPurchased);
        intent.putExtra("product_id", purchase.getSku());
        intent.putExtra("transaction_id", purchase.getOrderId());
        intent.putExtra("timestamp", String.valueOf(purchaseTime));
        intent.putExtra("sandbox", purchase.isSandbox());
        // The developer payload is what travels as "custom_data" in the broadcast.
        intent.putExtra("custom_data", purchase.getDeveloperPayload());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Activity Result Handler
     * Receiver for purchase procedure activities
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when the helper is gone, not set up, or does not claim the result. The
        // caller can then handle the activity result itself.
        if (mHelper == null || !mHelper.isSetupDone()) return false;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        }
        else {
            RBUtils.debugLog("[IAB] onActivityResult handled by RBIABManager");
        }
        return true;
    }

    /**
     * Activity OnStart
     */
    public void onStart() {
        // retrieve purchases
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The TypeToken keeps the generic HashMap<String, Purchase> type, which Gson needs in
        // order to rebuild Purchase values rather than plain maps.
        Gson gson = new Gson();

        String stored_verifiedTransactionsToo = prefs.getString("verifiedTransactionsToConsume", "");
        String stored_fFnishedTransactionsToo = prefs.getString("finishedTransactionsToConsume", "");
        String stored_confirmedTransactions = prefs.getString("confirmedTransactions", "");

        Type  type = new TypeToken<HashMap<String, Purchase>>(){}.getType();

        // A missing preference reads as an empty string, and then the map in memory is kept
        // unchanged.
        if (stored_verifiedTransactionsToo.isEmpty() == false) {
            this.verifiedTransactionsToConsume = (HashMap<String, Purchase>) gson.fromJson(stored_verifiedTransactionsToo, type);
            RBUtils.debugLog(this.verifiedTransactionsToConsume.toString() + " " + this.verifiedTransactionsToConsume.size());
        }

        if (stored_fFnishedTransactionsToo.isEmpty() == false) {
            this.finishedTransactionsToConsume = (HashMap<String, Purchase>)gson.fromJson(stored_fFnishedTransactionsToo, type);
            RBUtils.debugLog(this.finishedTransactionsToConsume.toString() + " " + this.finishedTransactionsToConsume.size());
        }

        if (stored_confirmedTransactions.isEmpty() == false) {
            this.confirmedTransactions = (HashMap<String, Purchase>)gson.fromJson(stored_confirmedTransactions, type);
            RBUtils.debugLog(this.confirmedTransactions.toString() + " " + this.confirmedTransactions.size());
        }
    }


    /**
     * Activity OnStop
     */
    public void onStop() {

        // preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The three maps are stored as JSON under the same keys that onStart reads.
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();

        RBUtils.debugLog(verifiedTransactionsToConsume.toString());
        RBUtils.debugLog(finishedTransactionsToConsume.toString());
        RBUtils.debugLog(confirmedTransactions.toString());
        String stringVerifiedTransactions = gson.toJson(verifiedTransactionsToConsume);
        String stringFinishedTransactions = gson.toJson(finishedTransactionsToConsume);
        String stringConfirmedTransactions = gson.toJson(confirmedTransactions);

        RBUtils.debugLog(stringVerifiedTransactions);
        RBUtils.debugLog(stringFinishedTransactions);
        RBUtils.debugLog(stringConfirmedTransactions);

        editor.putString("verifiedTransactionsToConsume", stringVerifiedTransactions);
        editor.putString("finishedTransactionsToConsume", stringFinishedTransactions);
        editor.putString("confirmedTransactions", stringConfirmedTransactions);

        // commit writes synchronously, so the state is on disk before onStop returns.
        editor.commit();
    }


    public void onPause() {

    }

    public void onResume() {

    }


    /**
     * The helper is disposed and nulled so pending callbacks see the null and stop. Unregistering
     * mBroadcastReceiver requires that init registered it; otherwise the platform throws
     * IllegalArgumentException.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        this.context.unregisterReceiver(mBroadcastReceiver);
    }

    // Start product retrieval as soon as we access good connectivity
    @Override
    public void onReceive(Context cxt, Intent intent) {
        // Acts only when a network is up and no products have been loaded. It unregisters itself
        // so billing is started once, not on every later connectivity change.
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        // we have connection, start iab setup
        if (connected && products.size() == 0) {
            try {
                this.context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
            // An existing, set-up helper goes straight to an inventory query. If it is busy with
            // another operation, this change is skipped. Otherwise a fresh helper is built and set
            // up, and onIabSetupFinished then runs the query.
            if (mHelper != null && mHelper.isSetupDone()) {
                if (mHelper.ismAsyncInProgress())
                    return;
                List<String> products = new ArrayList<String>();
                products.addAll(Arrays.asList(RBAppConstants.kIABCItemsIDs));
                products.addAll(Arrays.asList(RBAppConstants.kIABNCItemsIDs));
                mHelper.queryInventoryAsync(true, products, this);
            }
            else {
                String base64EncodedPublicKey = RBUtils.XORDecode("fn89di5dcnolDglHBl8cPl4RSTcnYjwvdSchdSY4Dicqeid0dR4tcCZpLC9EWyFiC1wcczNZIB0tWjQpVj9BAQ0BFjp2JyIZFy0CLQ1YLWJ7EE1CAV0ERX1XW1Yzb15MLxpbcBhdIxQ2LS9NAwcpXXASIGMjHHA0Igo0X1EeFEsGeQA/VnoGBBR1cgAxATBOJlM5AEw8MzYTHDIqcQgDXCQufyUORAB1eDsIBlZhADlUBjJxIW57BF4wDQMqAl4qPTE7GlBmFl4NJV9sKBsFLgMGWVUDCBMcPlM8A2VTEwQwY2NFCyxSQzQGTCEkNSoUHH8UCFo8BkAEJnsXD0QNbw80PlweTzMqW08AUFF/ZmwCEStnOlJECjEvMjI1YwBcQAgsdxUlfRJWZwJ4YRYlXDFaBSlkVzJmC3ZLbiQZG1otGxRPKCASIydhAyIHEBtMUV4BJwJWOkd1AzAFDGBQHnoALXxXQwdRM1g0WAdnRSE/NRREVlg2JQ0xBQ4pH39WFWIncncoJ3E=", "YOUR_OBFUSCATION_KEY");

                mHelper = new IabHelper(this.context, base64EncodedPublicKey);

                mHelper.startSetup(this);
            }
        }
    }




    /**
     * IabHelper.OnIabSetupFinishedListener
     * @param result
     */
    @Override
    public void onIabSetupFinished(IabResult result)
    {
        // A failed setup is only logged, and no products listener is told; a later
        // retrieveProducts call gets false because setup is not done.
        RBUtils.debugLog("[IAB] onIabSetupFinished");
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            RBUtils.debugLog("[IAB] Problem setting up IAB " + result);
            return;
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        RBUtils.debugLog("[IAB] setup successful. Querying inventory");

        // If another operation is already running, the first inventory query is skipped, leaving
        // products empty until a later query succeeds.
        if (mHelper.ismAsyncInProgress())
            return;

        List<String> products = new ArrayList<String>();
        products.addAll(Arrays.asList(RBAppConstants.kIABCItemsIDs));
        products.addAll(Arrays.asList(RBAppConstants.kIABNCItemsIDs));
        mHelper.queryInventoryAsync(true, products, this);
    }


    /**
     * IabHelper.OnIabPurchaseFinishedListener
     * @param result
     * @param info
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // The field is copied and cleared before any return, so every path leaves no purchase
        // marked as in flight.
        String purchasingProduct = this.purchasingProduct;
        this.purchasingProduct = null;

        RBUtils.debugLog("[IAB] purchase finished: " + result + ", purchase: " + info);

        // if we were disposed of in the meantime, quit.
        if (mHelper == null || !mHelper.isSetupDone()) return;

        if (result.isFailure()) {
            // 7: item already owned
            if (result.getResponse() == 7) {
                RBUtils.debugLog("[IAB] product already owned");
                // An already-owned non-consumable found in the last inventory is notified or
                // re-verified like a restored one, yet failedTransaction is still broadcast after
                // it for this flow.
                if (currentInventory != null && purchasingProduct != null) {
                    Purchase purchase = currentInventory.getPurchase(purchasingProduct);
                    if (purchase != null && !Arrays.asList(RBAppConstants.kIABCItemsIDs).contains(purchase.getSku())
                            && Arrays.asList(RBAppConstants.kIABNCItemsIDs).contains(purchase.getSku()) ) { // non-consumable
                        if (confirmedTransactions.containsKey(purchase.getOrderId()))
                            notifyPurchase(purchase);
                        else
                            remoteVerification(purchase);
                    }
                }
            }
            else {
                // Other failures are tracked only when a purchase with an order id came back;
                // cancelled flows usually carry no purchase.
                if (info != null && !info.getOrderId().isEmpty()) {

                    trackIAPEvent(info.getSku(), "iap_error", result.getMessage(), "IAP fallito");
                }
            }
            Intent intent = new Intent(failedTransaction);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            return;
        }
        else if (!verifyDeveloperPayload(info)) {
            if (info != null && !info.getOrderId().isEmpty()) {
                trackIAPEvent(info.getSku(), "iap_error", "Invalid dev eloper payload", "IAP fallito");
            }
            Intent intent = new Intent(failedTransaction);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }

        RBUtils.debugLog("[IAB] purchase successful");

        if (info != null) {
            // A successful flow is not yet a delivered purchase; productPurchased is broadcast
            // only after the server accepts the receipt.
            remoteVerification(info);
        }
    }


    /**
     * IabHelper.OnConsumeFinishedListener
     * @param purchase
     * @param result
     */
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Single consumptions come from finishTransaction; the result is handled the same way as
        // one item of a batch.
        RBUtils.debugLog("[IAB] consumption finished. Purchase: " + purchase + ", result: " + result);

        handleConsumeResult(purchase, result);

        RBUtils.debugLog("[IAB] end consumption flow.");
    }

    /**
     * IabHelper.OnConsumeMultiFinishedListener
     * @param purchases
     * @param results
     */
    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        // Purchases and results are paired by index, so both lists must have the same length and
        // order.
        RBUtils.debugLog("[IAB] multiple consumption finished.");
        for (int k = 0; k < purchases.size(); k++) {

            Purchase purchase = purchases.get(k);
            IabResult result = results.get(k);

            handleConsumeResult(purchase, result);
        }

        RBUtils.debugLog("[IAB] end multiple consumption flow.");
    }

    /**
     * IabHelper.QueryInventoryFinishedListener
     * @param result
     * @param inventory
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // The shared result handler for every full inventory query, whether it comes from setup,
        // retrieveProducts, connectivity or a purchase-update broadcast. On success it rebuilds
        // products and stores the inventory. Any pending retrieveProducts listener is told the
        // outcome exactly once, then cleared.
        RBUtils.debugLog("[IAB] onQueryInventoryFinished");

        boolean error = false;

        if (mHelper == null || !mHelper.isSetupDone()) {
            error = true;
        }

        // Is it a failure?
        else if (result.isFailure()) {
            RBUtils.debugLog("[IAB] failed to query inventory: " + result);
            error = true;
        }
        else {
            RBUtils.debugLog("[IAB] query inventory was successful");

            // Cleared first so repeated queries do not add duplicate SKU details.
            products.clear();

            for (int i=0; i<RBAppConstants.kIABCItemsIDs.length; i++) {
                if (inventory.hasDetails(RBAppConstants.kIABCItemsIDs[i])) {
                    RBUtils.debugLog("[IAB] product " + inventory.getSkuDetails(RBAppConstants.kIABCItemsIDs[i]).toString());
                    products.add(inventory.getSkuDetails(RBAppConstants.kIABCItemsIDs[i]));

                    Purchase purchase = inventory.getPurchase(RBAppConstants.kIABCItemsIDs[i]);

                    if (purchase != null && verifyDeveloperPayload(purchase) ){
                        // Owned consumables whose order id is in neither map have not been
                        // verified or consumed yet, so they go to the server. Known ones are left
                        // to finishTransaction and checkTransactions.
                        if (verifiedTransactionsToConsume.containsKey(purchase.getOrderId()) == false
                                && finishedTransactionsToConsume.containsKey(purchase.getOrderId()) == false) {
                            // manca la verifica e il consume
                            remoteVerification(purchase);
                        }
                    }
                }
            }
            // Non-consumables only add their details here; their purchases are checked later by
            // checkTransactions through currentInventory.
            for (int i=0; i<RBAppConstants.kIABNCItemsIDs.length; i++) {
                if (inventory.hasDetails(RBAppConstants.kIABNCItemsIDs[i])) {
                    RBUtils.debugLog("[IAB] product " + inventory.getSkuDetails(RBAppConstants.kIABNCItemsIDs[i]).toString());
                    products.add(inventory.getSkuDetails(RBAppConstants.kIABNCItemsIDs[i]));
                }
            }
        }

        // On error, products and currentInventory keep their previous contents.
        if (error) {
            if (productsRetrievedlistener != null) {
                productsRetrievedlistener.onProductsRetrieved(false, null);
                productsRetrievedlistener = null;
            }
            return;
        }

        currentInventory = inventory;

        if (productsRetrievedlistener != null) {
            productsRetrievedlistener.onProductsRetrieved(true, products);
            productsRetrievedlistener = null;
        }
    }

    /**
     * Receiver for future events
     */
    @Override
    public void receivedBroadcast() {
        // Triggered when billing reports purchases updated outside this app's flow. A full query
        // lets onQueryInventoryFinished pick up new consumable purchases. It is skipped if the
        // helper is disposed, not set up or busy.
        RBUtils.debugLog("RBIABManager:: receivedBroadcast");
        if (mHelper == null || !mHelper.isSetupDone())
            return;

        if (mHelper.ismAsyncInProgress())
            return;

        RBUtils.debugLog("RBIABManager:: receivedBroadcast 2");

        List<String> products = new ArrayList<String>();
        products.addAll(Arrays.asList(RBAppConstants.kIABCItemsIDs));
        products.addAll(Arrays.asList(RBAppConstants.kIABNCItemsIDs));
        mHelper.queryInventoryAsync(true, products, this);
    }


    /**
     * Broadcast message strings
     */
    public static final String willResumeTransaction = "willResumeTransaction";
    /**
     * Together with willResumeTransaction and productPurchased, these are the local broadcast
     * actions sent by this class. willResumeTransaction means verification could not complete.
     * failedTransaction means a purchase failed or was rejected. productPurchased carries
     * product_id, transaction_id, timestamp, sandbox and custom_data extras.
     */
    public static final String failedTransaction = "failedTransaction";
    public static final String productPurchased = "productPurchased";

}
