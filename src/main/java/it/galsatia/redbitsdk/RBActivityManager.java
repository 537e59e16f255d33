/*
 * Singleton glue that a host activity forwards its lifecycle callbacks to, reaching the real
 * Activity only through IRedBitActivity. onCreate reads push extras, screen size and the first-run
 * preference, applies immersive full-screen flags, and obtains the alert, billing and proxy
 * singletons. onResume either opens a pending push URL and returns, or re-applies immersive mode
 * and shows alerts, interstitials and the consent dialog. onPause and onStop persist timestamps
 * and the first-run flag, and onDestroy ends the process. instantiate must run before getInstance,
 * and onCreate before onResume, because onResume uses rbCustomAlertView without a null check.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import it.galsatia.redbitsdk.campaignmanagement.AdManager;

import java.util.Timer;
import java.util.TimerTask;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

/**
 * Adds methods and functionalities to your Main Activity lifecycle.
 */
public class RBActivityManager {

    /**
     * Set once by instantiate and never cleared here, so it keeps the first IRedBitActivity it was
     * given for the life of the process.
     */
    private static RBActivityManager instance;
    private RedBitFWProxy proxy;
    private RBCustomAlertView rbCustomAlertView;
    /**
     * Push-URL hand-off: checkPushData sets openUrl and urlToOpen, and onResume consumes them
     * once.
     */
    private boolean openUrl = false;
    private boolean userLoggedIn = false;
    private String urlToOpen;
    private boolean popupDisplayed = false;
    private boolean interstitialDisplayed = false;
    private boolean interstitialOnScreen = false;
    private AdManager internalInterstitialManager;
    private ImageView splash;
    /**
     * Reference time in epoch milliseconds that checkSplash measures the 3-second minimum splash
     * display from.
     */
    private long startTime;
    private RBIAPManager iapManager;
    private OrientationEventListener orientationListener;
    /**
     * Starts true but is overwritten in onCreate from the stored "rb_isFirstExecution" preference.
     */
    private boolean isFirstExecution = true;
    private ContentObserver rotationObserver;
    private long lastOrientationChange = 0;
    private Timer gaTimer;
    private TimerTask gaScreenTask;
    private String gaScreenName = "Start";
    /**
     * Window size from getMetrics; the Pixel fields below hold the full display size instead.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Zero until setRealDeviceSizeInPixels runs, which happens only through getScreenInches.
     */
    private int screenHeightPixel;
    private int screenWidthPixel;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Guards loadServices so AppsFlyer start and redBitActivity.loadServices happen on the first
     * call only.
     */
    private boolean servicesLoaded = false;

    private IRedBitActivity redBitActivity;

    private HiAnalyticsInstance huaweiAnalytics;

    /**
     * Private, so instances come only from instantiate.
     */
    private RBActivityManager(IRedBitActivity redBitActivity) {
        this.redBitActivity = redBitActivity;
    }

    /**
     * Not synchronized, and later calls ignore their argument and return the existing instance.
     * For example, a second activity passed in after the first is never stored.
     */
    public static RBActivityManager instantiate(IRedBitActivity activity){
        if(instance == null){
            instance = new RBActivityManager(activity);
        }
        return instance;
    }

    /**
     * Override the onCreate method to use this code. Reads push data and screen size, sets up
     * the immersive UI and initializes the alert view and in-app billing managers.
     */
    public void onCreate(Bundle savedInstanceState) {
        // The launch intent may carry no extras; checkPushData accepts the resulting null bundle.
        checkPushData(redBitActivity.getActivity().getIntent().getExtras());
        // Metrics of the default display as seen by the app window; they fill screenWidth and
        // screenHeight, which setRealDeviceSizeInPixels later uses as fallbacks.
        DisplayMetrics dm = new DisplayMetrics();
        redBitActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        redBitActivity.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
        // "rb_appExecutionTime" is rewritten on every onCreate until the first onStop stores
        // rb_isFirstExecution=false. After that, the first-run time stays fixed. commit writes
        // synchronously before continuing.
        isFirstExecution = prefs.getBoolean("rb_isFirstExecution", true);
        if (isFirstExecution){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("rb_appExecutionTime", System.currentTimeMillis());
            editor.commit();
        }
        //Keep screen on
        redBitActivity.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same flag set is re-applied in onResume and onWindowFocusChanged, so full-screen
        // mode is restored after the activity returns or regains focus.
        redBitActivity.getActivity().getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN);
        // These singletons must exist before onResume: rbCustomAlertView is dereferenced there
        // without a check, and iapManager calls elsewhere depend on it being non-null.
        proxy = RedBitFWProxy.getInstance(redBitActivity);
        rbCustomAlertView = RBCustomAlertView.getInstance(redBitActivity.getActivity());
        rbCustomAlertView.init();
        iapManager = RBIAPManager.getInstance(redBitActivity.getActivity());
        iapManager.init();
    }

    /**
     * Override the onStart method to use this code. Used for in-app billing, check {@link RBIAPManager}
     */
    public void onStart() {
        // iapManager is null if onCreate has not run yet, so the call is skipped rather than
        // failing.
        if(iapManager != null) iapManager.onStart();
    }

    /**
     * Override the onResumeMethod to use this code. Displays {@link RBCustomAlertView}, displays {@link AdManager} and updates its data.
     * Opens url if the application is reopened from a push notification.
     */
    public void onResume() {
        // The flag and field are cleared before opening, so a later resume does not reopen the
        // same URL. The early return skips the immersive, alert, interstitial, IAP and consent
        // steps for this resume only. If openUrl is true but the URL is null, this branch is not
        // taken and the normal resume runs.
        if(openUrl && urlToOpen != null){
            openUrl = false;
            String urlTemp = urlToOpen;
            urlToOpen = null;
            RBUtils.openUrl(redBitActivity.getActivity(), urlTemp);
            return;
        }
        redBitActivity.getActivity().getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN);
        // Requires onCreate to have run first, since there is no null check here.
        rbCustomAlertView.displayAlertViewIfNeeded();
        // Data is refreshed before the interstitial is shown, so the show decision uses current
        // data.
        if (internalInterstitialManager != null) {
            internalInterstitialManager.updateDataIfNeeded();
            internalInterstitialManager.showInterstitialIfNeeded();
        }
        if(iapManager != null) iapManager.onResume();

        RBConsentManager.getInstance(getActivity()).displayConsentDialogIfNeeded();
    }

    /**
     * Override the onWindowFocusChanged method to use this code. Fixes immersive UI issues.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            redBitActivity.getActivity().getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Override the onNewIntent method to use this code. Checks the new intent for push data.
     */
    public void onNewIntent(Intent intent) {
        // The URL found here is opened by the onResume that follows the new intent.
        checkPushData(intent.getExtras());
    }

    /**
     * Override the onPause method to use this code. Pauses IAP transactions
     */
    public void onPause() {
        // The pause time is committed synchronously, so it is on disk before IAP and consent pause
        // handling run.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ON_PAUSE_TIME", System.currentTimeMillis());
        editor.commit();
        if(iapManager != null) iapManager.onPause();
        RBConsentManager.getInstance(getActivity()).onPause();
    }

    /**
     * Override the onStop method to use this code. Disposes IAP services, sets interstitial data to be loaded on next application start
     */
    public void onStop() {
        // The interstitial manager is reset only while a network connection is available; offline
        // stops leave it as it is.
        if (isNetworkAvailable()) {
            if (internalInterstitialManager != null)
                internalInterstitialManager.setFirstExecution();
        }

        if(iapManager != null) iapManager.onStop();
        // Nulling the timer after cancel lets later code treat null as "no timer running".
        if (gaTimer != null) {
            gaTimer.cancel();
            gaTimer = null;
        }
        // This is what ends the first-run window read in onCreate.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rb_isFirstExecution", false);
        editor.commit();
    }

    /**
     * System.exit(0) terminates the whole process right after IAP cleanup, so nothing after this
     * call and no other component in the process keeps running.
     */
    protected void onDestroy() {
        if(iapManager != null) iapManager.onDestroy();
        System.exit(0);
    }

    /**
     * Starts AppsFlyer and the activity's services once, and sets up Firebase Analytics.
     */
    public void loadServices() {
        // Both blocks test servicesLoaded before it is set, so AppsFlyer starts exactly when the
        // first-call block runs.
        if (!servicesLoaded)
            AppsFlyerLib.getInstance().start(redBitActivity.getActivity());

        // The flag is set before calling back into the activity, so a re-entrant loadServices call
        // from there does nothing more than the Firebase check.
        if (!servicesLoaded) {
            servicesLoaded = true;
            redBitActivity.loadServices();
        }

        // Checked on every call, so Firebase is obtained even if the first call happened before
        // this line could run.
        if(mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(redBitActivity.getActivity());
    }

    /**
     * Chooses a requested orientation. With auto-rotate on, the sensor decides. With it off,
     * screens of 6 inches or less are locked to portrait, and larger ones are locked to whichever
     * orientation and direction they currently show.
     */
    private void manageRotation() {
        // A missing setting reads as the default 0, which is treated as auto-rotate off.
        if (Settings.System.getInt(redBitActivity.getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            redBitActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (getScreenInches() <= 6) {
                redBitActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            // Example: a tablet held in landscape with display rotation 270 is locked to reverse
            // landscape; any other landscape rotation gives normal landscape.
            if (redBitActivity.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                if (redBitActivity.getActivity().getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270)
                    redBitActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    redBitActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else{
                if (redBitActivity.getActivity().getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180)
                    redBitActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    redBitActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Only a "url" key triggers the hand-off. A newer push overwrites an unconsumed earlier URL.
     */
    private void checkPushData(Bundle bundle){
        if(bundle != null) {
            if (bundle.containsKey("url")){
                openUrl = true;
                urlToOpen = bundle.getString("url");
            }
        }
    }

    /**
     * No state is saved or restored here; the manager's fields live in the static singleton
     * instead.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) redBitActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Assumes the splash view is attached to a ViewGroup parent, and clears the field so
     * isSplashOnScreen turns false.
     */
    public void removeSplash() {
        if (splash != null) {
            ((ViewGroup) splash.getParent()).removeView(splash);
            splash = null;
        }
    }

    /**
     * Example: with startTime at 0 and a call at 1200 ms, removal is posted 1800 ms later, giving
     * 3 s in total. A call at 3500 ms removes it immediately. new Handler() binds to the calling
     * thread's Looper, so this must run on a Looper thread such as the UI thread.
     */
    public void checkSplash() {
        if (splash != null) {
            long time = System.currentTimeMillis();
            // If removeSplash runs before the delayed task, the task later finds splash null and
            // does nothing.
            if (time - startTime < 3000 && splash != null) {
                // keep the splash on screen for the rest of the 3 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeSplash();
                    }
                }, 3000 - (time - startTime));
            } else {
                removeSplash();
            }
        }
    }

    /**
     * Starts from the window size recorded in onCreate, then replaces it with the full display
     * size when getRealSize can be called. If the reflective call throws, the window size is kept.
     */
    void setRealDeviceSizeInPixels() {
        Display display = redBitActivity.getActivity().getWindowManager().getDefaultDisplay();
        screenWidthPixel = screenWidth;
        screenHeightPixel = screenHeight;

        // includes window decorations (statusbar bar/menu bar)
        try {
            Point realSize = new Point();
            // Called by reflection, so a missing method falls into the catch instead of failing
            // the build or the call.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            screenWidthPixel = realSize.x;
            screenHeightPixel = realSize.y;
        } catch (Exception ignored) {
        }
    }

    /**
     * Diagonal in inches from pixel counts and the display's x and y dots per inch.
     */
    public double getScreenInches() {
        setRealDeviceSizeInPixels();
        DisplayMetrics dm = new DisplayMetrics();
        redBitActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // int divided by float gives float division. Example: 1080×1920 px at 480 dpi gives 2.25²
        // + 4² = 21.0625, whose square root is about 4.59 inches.
        double x = Math.pow(screenWidthPixel / dm.xdpi, 2);
        double y = Math.pow(screenHeightPixel / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    public Activity getActivity() {
        return redBitActivity.getActivity();
    }

    /**
     * Returns null until instantiate has been called.
     */
    public static RBActivityManager getInstance() {
        return instance;
    }

    public RBIAPManager getIabManager() {
        return iapManager;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenHeightPixel() {
        return screenHeightPixel;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenWidthPixel() {
        return screenWidthPixel;
    }

    public boolean isInterstitialOnScreen() {
        return interstitialOnScreen;
    }

    public boolean isSplashOnScreen() {
        // True from the moment a splash view is stored until removeSplash clears it.
        return splash != null;
    }

    /**
     * Written by other SDK code to record interstitial state on this shared instance.
     */
    public void setInterstitialDisplayed(boolean interstitialDisplayed) {
        this.interstitialDisplayed = interstitialDisplayed;
    }

    public void setPopupDisplayed(boolean popupDisplayed) {
        this.popupDisplayed = popupDisplayed;
    }
}
