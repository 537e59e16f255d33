/*
 * Checks how RBPushManager ties the stored push token to FirebaseMessaging topic subscriptions.
 * Accepting consent stores the instance id token and subscribes the "global" topic and the device
 * language. Deregistering adds an "off" topic and registering removes it. Saving a token rejoins
 * the topics only when the token differs from the stored one.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import it.galsatia.stonesandsails.Launcher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RBPushManagerTest {

    private static void topics(String... expected) {
        assertEquals(new HashSet<>(Arrays.asList(expected)), FirebaseMessaging.getSubscribedTopics());
    }

    @Test
    public void consentStartsPushAndTheStoredChoiceIsFollowed() throws Exception {
        FirebaseMessaging.clear();
        Activity a = Launcher.launch().get();
        // The executor override comes after the launch, so the token work started by the consent
        // click runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, a.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("rb_pushToken", null));
        String lang = Locale.getDefault().getLanguage();
        topics("global", lang);

        RBPushManager push = RBPushManager.getInstance(a);
        // Deregistering keeps the existing topics and adds "off"; registering removes "off" again.
        push.deregisterForPushNotifications();
        topics("global", lang, "off");
        push.registerForPushNotifications();
        topics("global", lang);

        push.deregisterForPushNotifications();
        // After the topics are cleared, saving the same token while deregistered subscribes only
        // "off". While registered, it removes a manually added "off" and rejoins nothing.
        FirebaseMessaging.clear();
        push.savePushTokenIfNeeded(token);
        topics("off"); // same token: no rejoin
        push.registerForPushNotifications();
        FirebaseMessaging.getInstance().subscribeToTopic("off");
        push.savePushTokenIfNeeded(token);
        topics();
    }

    @Test
    public void ignoresEmptyTokensAndRejoinsOnANewToken() throws Exception {
        Activity a = Launcher.launch().get();
        RBPushManager push = RBPushManager.getInstance(a);
        SharedPreferences prefs = a.getSharedPreferences("Cocos2dxPrefsFile", 0);
        String token = prefs.getString("rb_pushToken", null);
        FirebaseMessaging.clear();
        // Null and empty tokens leave the stored token and the subscriptions untouched.
        push.savePushTokenIfNeeded(null);
        push.savePushTokenIfNeeded("");
        assertEquals(token, prefs.getString("rb_pushToken", null));
        topics();

        // A token that differs from the stored one is saved and rejoins "global" and the language
        // topic.
        push.savePushTokenIfNeeded("t2");
        assertEquals("t2", prefs.getString("rb_pushToken", null));
        topics("global", Locale.getDefault().getLanguage());
    }
}
