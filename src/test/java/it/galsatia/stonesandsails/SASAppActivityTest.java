/*
 * Checks SASAppActivity's startup state and behavior as seen through RBActivityManager. It covers
 * the application class, the window flags, the first-execution bookkeeping in the default
 * SharedPreferences across pause, stop and relaunch, and the opening of a pushed URL once per
 * delivered intent. It also compares the screen measurements with the display's real size and
 * density, and checks the network flag and the splash calls.
 */
package it.galsatia.stonesandsails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import it.galsatia.redbitsdk.RBActivityManager;
import it.galsatia.redbitsdk.RedBitApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SASAppActivityTest {

    @Test
    public void launchesAndKeepsItsLifecycle() throws Exception {
        ActivityController<SASAppActivity> controller = Launcher.launch();
        SASAppActivity activity = controller.get();
        RBActivityManager manager = activity.getActivityManager();
        assertTrue(activity.getApplication() instanceof RedBitApp);
        // The manager is the shared singleton, and it points at the activity that was just
        // launched.
        assertTrue(manager == RBActivityManager.getInstance() && manager.getActivity() == activity);
        assertTrue(manager.getScreenWidth() > 0 && manager.getScreenHeight() > 0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0 && (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long executionTime = prefs.getLong("rb_appExecutionTime", 0);
        // The first launch records a positive execution time. Pausing then writes ON_PAUSE_TIME
        // and stopping clears rb_isFirstExecution.
        assertTrue(executionTime > 0);
        controller.pause();
        assertTrue(prefs.getLong("ON_PAUSE_TIME", 0) >= executionTime);
        controller.stop();
        assertFalse(prefs.getBoolean("rb_isFirstExecution", true));

        // An execution time that is already stored is not overwritten by a later launch.
        prefs.edit().putLong("rb_appExecutionTime", 42).commit();
        Launcher.launch();
        assertEquals(42, prefs.getLong("rb_appExecutionTime", 0));
    }

    @Test
    public void opensThePushUrlOnTheNextResumeOnce() throws Exception {
        // A "url" extra is opened as ACTION_VIEW on the launch resume, and a later resume does not
        // open it again.
        Intent push = new Intent().putExtra("url", "https://news.example/event");
        ActivityController<SASAppActivity> controller = Launcher.launch(push);
        Activity activity = controller.get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/event", opened.getDataString());
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new intent with a url opens it on the next resume, while an intent without a url opens
        // nothing.
        controller.pause().newIntent(new Intent().putExtra("url", "https://news.example/second")).resume();
        assertEquals("https://news.example/second", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.pause().newIntent(new Intent().putExtra("other", "x")).resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void measuresTheScreenAndTheNetwork() throws Exception {
        SASAppActivity activity = Launcher.launch().get();
        RBActivityManager manager = activity.getActivityManager();
        Point real = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The diagonal in inches is the hypotenuse of width/xdpi and height/ydpi; for example,
        // 1080×1920 px at 480 dpi gives hypot(2.25, 4) ≈ 4.59.
        double inches = Math.hypot(real.x / dm.xdpi, real.y / dm.ydpi);
        assertEquals(inches, manager.getScreenInches(), 1e-6);
        assertEquals(real.x, manager.getScreenWidthPixel());
        assertEquals(real.y, manager.getScreenHeightPixel());

        assertTrue(manager.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the manager reports that no network is available.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(manager.isNetworkAvailable());

        // After checkSplash and then removeSplash, the manager reports that no splash is on
        // screen.
        manager.checkSplash();
        manager.removeSplash();
        assertFalse(manager.isSplashOnScreen());
    }
}
