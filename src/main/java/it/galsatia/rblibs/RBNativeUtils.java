/*
 * Bridges a Cocos2d-x game on Android to platform services and the Facebook SDK through one shared
 * instance created by getInstance. Native code calls the instance methods, and Facebook results
 * flow back through the static native callbacks, each posted to the GL thread with
 * Cocos2dxHelper.runOnGLThread. The SDK, event logger, event adapter and callback manager are
 * created lazily by the initialize-if-needed helpers. Login and game-request results only arrive
 * if the activity forwards its results to onActivityResult. Other methods report device, locale,
 * app version, storage paths, screen notch insets and an advertising id that is fetched in the
 * background and cached.
 */
package it.galsatia.rblibs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RBNativeUtils {
    /**
     * Set once by getInstance and handed to native code by getJniInstance.
     */
    private static RBNativeUtils mInstance = null;

    private RBAppActivity activity = null;
    /**
     * Stays empty until RequestAdIdTask finishes with a non-empty id; an empty value makes
     * loadAdvertistingIdIfNeeded start another lookup.
     */
    private String advert_id = "";
    private RequestAdIdTask requestAdIdTask = null;

    private FBAppEventAdapter appEventAdapter = null;
    private AppEventsLogger logger = null;
    private CallbackManager callbackManager = null;
    /**
     * Stays null until initilizeCallbackManagerIfNeeded runs, so facebookAppRequest calls that
     * helper before showing it.
     */
    private GameRequestDialog requestDialog;

    private RBNativeUtils(RBAppActivity a) {
        activity = a;
    }
    /**
     * Returns early when the SDK is already initialized, so the logger and adapter are not created
     * here in that case; callers that need them call their own helpers as well.
     */
    private void initilizeFacebookIfNeeded() {
        if (FacebookSdk.isInitialized()) {
            return;
        }
        FacebookSdk.sdkInitialize(activity);
        initilizeLoggerIfNeeded();
        initializeAppEventAdapterIfNeeded();
    }
    private void initilizeLoggerIfNeeded() {
        if (logger != null) {
            return;
        }
        logger = AppEventsLogger.newLogger(activity);
    }
    private void initializeAppEventAdapterIfNeeded() {
        if (appEventAdapter != null) {
            return;
        }
        appEventAdapter = new FBAppEventAdapter();
    }

    /**
     * Creates the callback manager and the game request dialog together, once; the dialog's
     * results reach native code only after onActivityResult passes them to this manager.
     */
    private void initilizeCallbackManagerIfNeeded() {
        if (callbackManager != null) {
            return;
        }
        // Create a callbackManager to handle the Facebook activity results.
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                // Native callbacks run on the GL thread, not on the thread the SDK reports on.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        RBNativeUtils.onFacebookGameRequestSuccess(result.getRequestId());
                    }
                });
            }

            public void onCancel() {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        RBNativeUtils.onFacebookGameRequestCancel();
                    }
                });
            }

            public void onError(FacebookException error) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        RBNativeUtils.onFacebookGameRequestFailed();
                    }
                });
            }
        });
    }

    /**
     * Double-checked locking creates the instance on the first call; the activity argument of any
     * later call is ignored.
     */
    public static RBNativeUtils getInstance(RBAppActivity activity) {
        if (mInstance == null) {
            synchronized (RBNativeUtils.class) {
                if (mInstance == null) {
                    mInstance = new RBNativeUtils(activity);
                }
            }
        }

        return mInstance;
    }

    public String getCachePath() {
        String path;

        path = activity.getApplicationContext().getCacheDir().getAbsolutePath();

        // Appends a separator only when missing, e.g. ".../cache" becomes ".../cache/" while
        // ".../cache/" is returned unchanged, so callers can append file names directly.
        if (path.charAt(path.length() - 1) != File.separatorChar)
            path += File.separator;

        return path;
    }

    /**
     * Uses a "NoBackup" folder under the app files directory and returns its path with a trailing
     * separator, or an empty string if the folder cannot be created.
     */
    public String getWritablePathNotBackedUp() {
        File directory;
        String path;

        directory = new File(activity.getApplicationContext().getFilesDir(), "NoBackup");

        if (!directory.exists()) {
            if (!directory.mkdir()) {
                Log.e("rblibs", "No Backup directory creation failed");
                return "";
            }
            else {
                Log.d("rblibs", "No Backup directory creation successful");
                Log.d("rblibs", "No Backup directory already exists");
            }
        }
        path = directory.getAbsolutePath();

        if (path.charAt(path.length() - 1) != File.separatorChar)
            path += File.separator;

        return path;
    }

    public String getPersistentId() {
        return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getOSVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Starts a lookup only when no id is cached and no task is pending or running; a finished task
     * that produced an empty id lets the next call retry.
     */
    public void loadAdvertistingIdIfNeeded() {
        if (advert_id == null || advert_id.length() == 0) {
            if (requestAdIdTask == null || requestAdIdTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                requestAdIdTask = new RequestAdIdTask();
                requestAdIdTask.execute();
            }
        }
    }

    public void FBShareDialogShow(final String url, final String quote) {
        initilizeFacebookIfNeeded();
        initilizeCallbackManagerIfNeeded();

        // The share dialog is built and shown on the UI thread, whatever thread this method is
        // called on.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ShareDialog shareDialog = new ShareDialog(activity);
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url));
                // Only the exact empty string skips the quote; any other value, including null, is
                // passed to setQuote.
                if (!"".equals(quote)) { //only URL is mandatory
                    builder.setQuote(quote);
                }
                ShareLinkContent content = builder.build();
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });
    }



    public void facebookLogin(String permissions) {
        initilizeFacebookIfNeeded();
        initilizeCallbackManagerIfNeeded();

        Log.d("RBDebug", "facebooklogin recipients: " + permissions);

        // Each call registers a callback on the shared LoginManager with the same callback manager
        // before starting the login.
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            RBNativeUtils.onFacebookLoginSuccess(loginResult.getAccessToken().getToken());
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            RBNativeUtils.onFacebookLoginCancel();
                        }
                    });
                }

                @Override
                public void onError(FacebookException error) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            RBNativeUtils.onFacebookLoginError();
                        }
                    });
                }
        });
        Collection<String> fbreadPermissions = new LinkedList<String>();
        // public_profile is always requested first; the JSON array adds more, e.g.
        // ["email","user_friends"] gives public_profile, email, user_friends.
        fbreadPermissions.add("public_profile");

        try {
            JSONArray jsonArray = new JSONArray(permissions);
            for (int i = 0; i < jsonArray.length(); i++) {
                // toString turns non-string elements such as numbers into permission strings.
                fbreadPermissions.add(jsonArray.get(i).toString());
            }

        } catch (Exception e) {
        }

        LoginManager.getInstance().logInWithReadPermissions(activity, fbreadPermissions);

    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Returns an empty string both when no one is logged in and when the token has expired, so
     * callers cannot tell the two apart.
     */
    public String facebookGetAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d("FacebookWrapper", "Requesting getAccessToken()");
        if (accessToken == null) {
            Log.d("FacebookWrapper", "User is not logged on Facebook");
            return "";
        } else if (accessToken.isExpired()) {
            Log.d("FacebookWrapper", "User have a Facebook AccessToken but it has expired");
            return "";
        } else {
            return accessToken.getToken();
        }
    }

    public String facebookGetUserID() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
            return "";
        else
            return accessToken.getUserId();
    }

    /**
     * Sends a Graph API request with the current access token; the tag is echoed back to
     * onFacebookApi so native code can match the reply to its request.
     */
    public void facebookApi(String api,String method,String paramsJson,final String tag) {

        try {
            JSONObject jsonObject=new JSONObject(paramsJson);
            Bundle parameters = new Bundle();

            Iterator<String> keys= jsonObject.keys();
            while(keys.hasNext() )
            {
                String key = keys.next();
                // getString coerces non-string JSON values, so every parameter is sent as a
                // string.
                parameters.putString(key, jsonObject.getString(key));
            }

            /* make the API call */
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    api,
                    parameters,
                    HttpMethod.valueOf(method.toUpperCase()),
                    new GraphRequest.Callback() {
                        public void onCompleted(final GraphResponse response) {
                            if (response.getError() !=null) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error native code receives success false and an empty
                                        // body instead of the error details.
                                        RBNativeUtils.onFacebookApi(false,tag, "");
                                    }
                                });
                            } else {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the raw response text is passed through
                                        // unparsed.
                                        RBNativeUtils.onFacebookApi(true,tag, response.getRawResponse());
                                    }
                                });
                            }
                        }
                    }
            ).executeAsync();
        } catch (JSONException e) {
        }
    }


    /**
     * The action type chooses what is set: "invite" sets neither object id nor action type,
     * "askfor" and "send" set both, and any other value sets only the object id.
     */
    public void facebookAppRequest(String recipients, String title, String message, String actionType, String objectID) {
        initilizeFacebookIfNeeded();
        initilizeCallbackManagerIfNeeded();

        GameRequestContent.Builder gameRequestContentBuilder = new GameRequestContent.Builder();

        //if actiontype is invite don't set object id
        if (!actionType.equals("invite")) {
            gameRequestContentBuilder.setObjectId(objectID);
        }

        if (actionType.equals("askfor")) {
            gameRequestContentBuilder.setActionType(GameRequestContent.ActionType.ASKFOR);
        } else if (actionType.equals("send")) {
            gameRequestContentBuilder.setActionType(GameRequestContent.ActionType.SEND);
        }

        gameRequestContentBuilder
                .setTo(recipients)
                .setTitle(title)
                .setMessage(message);
        GameRequestContent gameRequestContent = gameRequestContentBuilder.build();

        requestDialog.show(gameRequestContent);
    }


    void facebookLogIAPPurchase(double amount, String currency) {
        initilizeLoggerIfNeeded();
        // The currency string must be an ISO 4217 code such as "EUR" for Currency.getInstance to
        // accept it.
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
    }

    void facebookActivateApp() {
        initilizeFacebookIfNeeded();
        initilizeLoggerIfNeeded();
        logger.logEvent("fb_mobile_activate_app");
    }
    void facebookEnableDebugLog() {
        initilizeFacebookIfNeeded();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * The four parameter arrays are parallel: entry i takes its parameter name from
     * eventParameterNameIDs[i], its type from eventParameterDomains[i], and its value from the
     * string or int array at the same index.
     */
    void facebookLogAppEvent(int eventNameID, boolean valueMissing, double valueToSum, int[] eventParameterNameIDs, int[] eventParameterDomains, String[] eventParameterValuesString, int[] eventParameterValuesInt) {

        // Null arrays or arrays of unequal length drop the whole event without logging anything.
        if (eventParameterNameIDs == null
                || eventParameterDomains == null
                || eventParameterValuesString == null
                || eventParameterValuesInt == null
                || eventParameterNameIDs.length != eventParameterDomains.length
                || eventParameterDomains.length != eventParameterValuesString.length
                || eventParameterValuesString.length != eventParameterValuesInt.length) {
            return;
        }

        initilizeFacebookIfNeeded();
        initilizeLoggerIfNeeded();
        initializeAppEventAdapterIfNeeded();

        String facebookName = appEventAdapter.getFBEventName(eventNameID);
        Bundle bundle = new Bundle();
        String fbEventParam = null;
        EventParameterDomain domain;

        for (int i = 0; i < eventParameterNameIDs.length; i++) {
            fbEventParam = appEventAdapter.getFBEventParam(eventParameterNameIDs[i]);
            domain = appEventAdapter.getEventParameterDomain(eventParameterDomains[i]);

            // STRING reads the string array, while INT and BOOLEAN both store the int array value,
            // e.g. an INT entry at index 1 puts eventParameterValuesInt[1] and ignores
            // eventParameterValuesString[1]; domains outside these cases add nothing to the
            // bundle.
            switch (domain) {
                case STRING:
                    bundle.putString(fbEventParam, eventParameterValuesString[i]);
                    break;
                case INT:
                case BOOLEAN:
                    bundle.putInt(fbEventParam, eventParameterValuesInt[i]);
                    break;
            }
        }


        // The valueMissing flag chooses the logEvent overload without a value, so valueToSum is
        // ignored when it is set.
        if (valueMissing) {
            logger.logEvent(facebookName, bundle);
        } else {
            logger.logEvent(facebookName, valueToSum, bundle);
        }
    }

    void facebookSetUserID(String id) {
        initilizeFacebookIfNeeded();
        AppEventsLogger.setUserID(id);
    }


    /**
     * Returns insets in the order top, right, bottom, left, all zero when NotchUtils reports no
     * notch sizes or an empty list; only the first notch is used.
     */
    public float[] getEdgeInsets() {
        float[] notchInsets = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
        List<NotchUtils.Notch> notches = new ArrayList<NotchUtils.Notch>();
        if (NotchUtils.getNotchSizes(activity, notches)) {
            if (!notches.isEmpty()) {
                NotchUtils.Notch notch = notches.get(0); //take the first one
                notchInsets[0] = notch.top;
                notchInsets[1] = notch.right;
                notchInsets[2] = notch.bottom;
                notchInsets[3] = notch.left;
            }
        }
        return notchInsets;
    }

    public float[] getNotchInsetsPercent() {
        float[] notchInsets = getEdgeInsets();
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);

        // Vertical insets are divided by display height and horizontal ones by width, e.g. a top
        // inset of 80 on a 2400-pixel-high display becomes about 0.033.
        notchInsets[0] /= point.y;
        notchInsets[1] /= point.x;
        notchInsets[2] /= point.y;
        notchInsets[3] /= point.x;

        return notchInsets;
    }

    public String getDeviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // The test is case-sensitive: manufacturer "M" with model "M10" returns "M10", while model
        // "Z5" returns "M Z5".
        if (model.startsWith(manufacturer))
            return model;

        return manufacturer + " " + model;
    }

    /**
     * Returns the versionName, or an empty string if the package lookup fails.
     */
    public String getAppVersion() {
        String s = "";
        try {
            s = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    /**
     * Same lookup as getAppVersion, returning the integer versionCode as decimal text.
     */
    public String getAppVersionCode() {
        String s = "";
        try {
            s = Integer.toString(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    /**
     * Writes through AtomicFileConservative, calling startWrite, write and finishWrite in that
     * order; true is returned only after finishWrite completes.
     */
    public boolean safeWriteToFile(String data, String filePath) {

        AtomicFileConservative file = new AtomicFileConservative (new File (filePath));
        FileOutputStream stream = null;

        try {
            stream = file.startWrite();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            stream.write(data.getBytes());
            file.finishWrite(stream);

        } catch (IOException e) {
            // stream is still null here if startWrite itself threw.
            file.failWrite(stream);
            Log.d("rblibs", "safeWriteToFile exception: " + e.getMessage());
            return false;
        } catch (Exception e) {
            file.failWrite(stream);
            Log.d("rblibs", "safeWriteToFile exception: " + e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * The activity must forward its results here for login and game-request callbacks to fire;
     * false is returned until a callback manager exists, so the caller can handle the result
     * itself.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null)
            return false;
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns null until getInstance has been called once.
     */
    static public Object getJniInstance() {
        return mInstance;
    }

    /**
     * Implemented in native code and called only through runOnGLThread from the Facebook
     * callbacks.
     */
    static public native void onFacebookLoginSuccess(String token);
    static public native void onFacebookLoginCancel();
    static public native void onFacebookLoginError();

    static public native void onFacebookGameRequestSuccess(String requestId);
    static public native void onFacebookGameRequestCancel();
    static public native void onFacebookGameRequestFailed();

    static public native void onFacebookApi(Boolean success, String tag, String jsonStr);

    public String getAdvertisingId() {
        return this.advert_id;
    }

    class RequestAdIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            String _advert_id = "";
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adInfo != null) {
                try {
                    _advert_id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return _advert_id;
        }

        @Override
        protected void onPostExecute(String result) {
            advert_id = result;
        }
    }

}
