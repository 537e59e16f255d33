/*
 * Checks that the consent dialog shown at launch holds back AppsFlyer, the push token and the
 * interstitial settings until the user accepts. The test launches the activity through Launcher,
 * opens the privacy policy from the dialog, and pauses and resumes the activity to see the dialog
 * come back. It then accepts and checks that these services start once and that no further dialog
 * appears. Its assertions rely on the startup work having run on the main looper, so each button
 * press is followed by Launcher.idle().
 */
package it.galsatia.redbitsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

import it.galsatia.stonesandsails.Launcher;
import it.galsatia.stonesandsails.SASAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RBConsentManagerTest {

    @Test
    public void servicesStartOnlyAfterConsent() throws Exception {
        AppsFlyerLib.clear();
        // Running AsyncTask work inline on the calling thread means its results are already posted
        // when Launcher.idle() drains the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<SASAppActivity> controller = Launcher.launch();
        SASAppActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.consent_dialog_title), shadowOf(dialog).getTitle());
        assertEquals(0, AppsFlyerLib.getStartCount());
        // Before consent the remote config defaults have not been written, so the interstitial
        // delay key must be absent.
        assertFalse(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).contains("rb_interstitialDelay"));

        // The neutral button opens the privacy policy URL as an ACTION_VIEW intent but does not
        // grant consent.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Launcher.idle();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(RBCommonAppConstants.kPrivacyPolicyUrl, policy.getDataString());
        // While consent is still pending, each resume builds a new dialog instance rather than
        // reusing the old one.
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        // A pause dismisses the current dialog, so the next resume must show a fresh one, and that
        // fresh one is the dialog pressed below.
        controller.pause();
        assertFalse(again.isShowing());
        controller.resume();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(again, dialog);

        // Accepting starts AppsFlyer exactly once, stores a non-empty push token and writes the
        // interstitial delay.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertEquals(1, AppsFlyerLib.getStartCount());
        assertFalse(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("rb_pushToken", "").isEmpty());
        assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).contains("rb_interstitialDelay"));
        // Once consent is given, a pause and resume shows no new dialog and does not start
        // AppsFlyer a second time.
        controller.pause().resume();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, AppsFlyerLib.getStartCount());
    }
}
