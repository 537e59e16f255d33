/*
 * Keeps the device's Firebase Cloud Messaging token and topic subscriptions in line with the
 * user's push choice. The constructor fetches the current token asynchronously and hands it to
 * checkForRegistration, which saves it only while no choice is stored. savePushTokenIfNeeded then
 * records the token, subscribes to the "global" and language topics when needed, and reapplies any
 * stored choice. The choice lives as a boolean in default shared preferences, and opting out is
 * carried as membership of the "off" topic.
 */
package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Locale;

public class RBPushManager {
    private Context context;
    private String currentToken;
    private static RBPushManager mInstance = null;

    private RBPushManager(Context _context) {
        context = _context;

        RBUtils.debugLog("[RBPushManager::constructor]");

        // Runs once, when the single instance is built; the listener fires later, after the token
        // is available, so currentToken is null until then.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                currentToken = instanceIdResult.getToken();

                RBUtils.debugLog("[RBPushManager::constructor] Current FCM token: " + currentToken);

                checkForRegistration(currentToken);
                // Tokens of 140 characters or less use the old format
                if(currentToken != null && !currentToken.isEmpty() && currentToken.length() <= 140) {
                    RBUtils.debugLog("[RBPushManager::constructor] Refreshing old format token");

                    // deleteInstanceId blocks on network I/O, so it runs on its own thread; a
                    // failure is only logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                RBUtils.debugLog("[RBPushManager::constructor] Error deleting old format FCM token: " + e.getMessage());
                            }
                        }
                    }).start();
                }
            }
        });
    }

    public static RBPushManager getInstance(Context _context) {
        if (mInstance == null) {
            synchronized (RBPushManager.class) {
                if (mInstance == null) {
                    mInstance = new RBPushManager(_context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Ignores null or empty tokens. The stored token defaults to "", so the very first valid token
     * always counts as changed and triggers topic subscription.
     */
    public void savePushTokenIfNeeded(String pushToken) {
        if(pushToken != null && !pushToken.isEmpty()) {
            RBUtils.debugLog("[RBPushManager::savePushTokenIfNeeded] FCM token: " + pushToken);
            
            SharedPreferences cocos2dxSharedPrefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

            boolean tokenChanged = !pushToken.equals(cocos2dxSharedPrefs.getString("rb_pushToken", ""));

            SharedPreferences.Editor cocos2dxEditor = cocos2dxSharedPrefs.edit();
            cocos2dxEditor.putString("rb_pushToken", pushToken);
            cocos2dxEditor.commit();

            SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor defaultEditor = defaultSharedPrefs.edit();

            // Subscribes when topics were never registered or the token differs from the stored
            // one; e.g. a refreshed token resubscribes even though the flag is already true. The
            // language topic is the locale's language code, such as "it".
            if(defaultSharedPrefs.getBoolean("rb_firebaseTopicRegistration", false) == false || tokenChanged == true) {
                RBUtils.debugLog("[RBPushManager::savePushTokenIfNeeded] Subscribing to Firebase topics");

                FirebaseMessaging.getInstance().subscribeToTopic("global");
                FirebaseMessaging.getInstance().subscribeToTopic(Locale.getDefault().getLanguage());

                defaultEditor.putBoolean("rb_firebaseTopicRegistration", true);
                defaultEditor.commit();
            }

            // Only reapplies a choice that was explicitly stored; with no key present, the "off"
            // subscription is left untouched.
            if(defaultSharedPrefs.contains("rb_registerForPushNotification")) {
                if(defaultSharedPrefs.getBoolean("rb_registerForPushNotification", true)) {
                    registerForPushNotifications();
                }
                else {
                    deregisterForPushNotifications();
                }
            }
        }
    }

    /**
     * Saves the token only before any push choice has been stored; once the key exists, later
     * calls do nothing.
     */
    public void checkForRegistration(String pushToken) {
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(!defaultSharedPrefs.contains("rb_registerForPushNotification")) {
            savePushTokenIfNeeded(pushToken);
        }
    }

    /**
     * Records opting in and leaves the "off" topic; deregisterForPushNotifications is its exact
     * mirror, so whichever runs last decides the state.
     */
    public void registerForPushNotifications() {
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor defaultEditor = defaultSharedPrefs.edit();

        defaultEditor.putBoolean("rb_registerForPushNotification", true);
        defaultEditor.commit();

        FirebaseMessaging.getInstance().unsubscribeFromTopic("off");
    }

    public void deregisterForPushNotifications() {
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor defaultEditor = defaultSharedPrefs.edit();

        defaultEditor.putBoolean("rb_registerForPushNotification", false);
        defaultEditor.commit();

        FirebaseMessaging.getInstance().subscribeToTopic("off");
    }
}
