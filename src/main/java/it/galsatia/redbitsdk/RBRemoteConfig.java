/*
 * Keeps interstitial timing values in the named preferences file, filling defaults and refreshing
 * them from a remote JSON config. initDefaultsIfNeeded seeds delay and frequency when they are
 * absent. loadRemoteConfig starts RemoteConfigTask, which sends device, locale and app details as
 * query parameters on a background thread. If the reply has status "OK", the task stores the new
 * values on the main thread. The stored request time throttles fetches across app launches.
 */
package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RBRemoteConfig {

    private Context context;

    private static RBRemoteConfig mInstance = null;
    private RBRemoteConfig(Context _context) {
        context = _context;
    }

    /**
     * Double-checked lazy singleton; only the first call's Context is kept.
     */
    public static RBRemoteConfig getInstance(Context _context)
    {
        if (mInstance == null)
        {
            synchronized (RBRemoteConfig.class)
            {
                if (mInstance == null)
                {
                    mInstance = new RBRemoteConfig(_context);
                }
            }
        }

        return mInstance;
    }

    public void initDefaultsIfNeeded() {
        SharedPreferences cocos2dxSharedPrefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor cocos2dxEditor = cocos2dxSharedPrefs.edit();

        // -1 is a sentinel for a key never written, since only non-negative values are ever
        // stored; e.g. a fresh install gets delay 0.5 and frequency 5.0, while existing values are
        // kept.
        float interstitialDelay = cocos2dxSharedPrefs.getFloat("rb_interstitialDelay", -1.0f);
        float interstitialFrequency = cocos2dxSharedPrefs.getFloat("rb_interstitialFrequency", -1.0f);
        if(interstitialDelay < 0.0f) cocos2dxEditor.putFloat("rb_interstitialDelay", 0.5f);
        if(interstitialFrequency < 0.0f) cocos2dxEditor.putFloat("rb_interstitialFrequency", 5.0f);

        cocos2dxEditor.commit();
    }

    public void loadRemoteConfig() {
        new RemoteConfigTask().execute(context);
    }

    /**
     * Static, so it holds no reference to the outer instance; the Context arrives as the execute
     * argument instead.
     */
    public static class RemoteConfigTask extends AsyncTask<Context, Void, JSONObject> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so it
         * is set by then.
         */
        private Context context;

        @Override
        protected JSONObject doInBackground(Context... args) {
            context = args[0];

            SharedPreferences cocos2dxSharedPrefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            // Stored in seconds, not milliseconds. The default 0 makes the first run fetch; e.g.
            // with lastRequest 1000, a call at 4600 is skipped and one at 4601 fetches. The time
            // is written only after an "OK" reply, so failed fetches are retried on the next call.
            long lastRequest = cocos2dxSharedPrefs.getLong("rb_lastRemoteConfigRequestDate", 0);

            // Request the remote config at most once per hour
            if((System.currentTimeMillis()/1000 - lastRequest) > 3600) {
                String lang = Locale.getDefault().getLanguage();
                // getISO3Country gives the three-letter code, e.g. ITA rather than IT.
                String country = Locale.getDefault().getISO3Country();

                // Stays empty when the package lookup fails, so the request is still sent with an
                // empty v parameter.
                String version = "";
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    version = pInfo.versionName;
                }
                catch (PackageManager.NameNotFoundException e) { }
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);

                int osVer = Build.VERSION.SDK_INT;

                String url = "https://config.example/product/generic/remote_config.php?os=AND&c=STNSLS" + "&v=" + version + "&l=" + lang + "&sdk_ver=2.0.6" + "&country=" + country + "&w=" + metrics.widthPixels + "&h=" + metrics.heightPixels + "&os_ver=" + osVer;

                RBUtils.debugLog("RemoteConfigTask: " + url);

                JSONObject jsonObject = null;

                String jsonString = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = client.execute(request);

                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    String temp;
                    // Lines are joined without newlines; JSON does not need them between tokens.
                    while ((temp = reader.readLine()) != null) {
                        builder.append(temp);
                    }
                    reader.close();
                    client.getConnectionManager().shutdown();
                    jsonString = builder.toString();

                    RBUtils.debugLog("RemoteConfigTask: " + jsonString);

                    jsonObject = new JSONObject(jsonString);
                }
                catch (Exception e) {
                }

                // Null here means a network, read or parse failure, since every exception above is
                // swallowed; onPostExecute then does nothing.
                return jsonObject;
            }
            else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Covers both the throttled skip and a failed fetch.
            if(jsonObject == null) return;

            try {
                String statusString = jsonObject.getString("status");
                if(statusString.equals("OK")) {
                    // All three keys are read before anything is written, so a reply missing any
                    // of them throws and stores nothing, not even the request time.
                    float interstitialDelay = (float)jsonObject.getDouble("interstitial_delay");
                    float interstitialFrequency = (float)jsonObject.getDouble("interstitial_frequency");
                    double internalTimeout = jsonObject.getDouble("internal_interstitial_timeout");

                    RBUtils.debugLog("RemoteConfigTask: " + interstitialDelay + " " + interstitialFrequency + " " + internalTimeout);

                    SharedPreferences cocos2dxSharedPrefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor cocos2dxEditor = cocos2dxSharedPrefs.edit();
                    // Negative values are ignored and the previous value is kept.
                    if(interstitialDelay >= 0.0f) cocos2dxEditor.putFloat("rb_interstitialDelay", interstitialDelay);
                    if(interstitialFrequency >= 0.0f) cocos2dxEditor.putFloat("rb_interstitialFrequency", interstitialFrequency);
                    // The timeout arrives in seconds and is stored in milliseconds; e.g. 2.5
                    // becomes 2500.
                    cocos2dxEditor.putLong("rb_internalInterstitialTimeout", (long)(internalTimeout*1000.0));
                    cocos2dxEditor.putLong("rb_lastRemoteConfigRequestDate", System.currentTimeMillis()/1000);
                    cocos2dxEditor.commit();
                }
            }
            catch (JSONException e) {
                RBUtils.debugLog("RBRemoteConfig::onPostExecute " + e.getMessage());
            }
            catch (Exception e) {
                RBUtils.debugLog("RBRemoteConfig::onPostExecute " + e.getMessage());
            }
        }
    }
}
