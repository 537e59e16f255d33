/*
 * Resets the SDK singletons and then starts SASAppActivity the way the system would. Before each
 * launch it uses reflection to set to null every static field whose type is the class named in the
 * list. It then builds the activity through its full startup lifecycle with Robolectric and drains
 * the main looper, so work posted during startup has run when the controller is returned.
 */
package it.galsatia.stonesandsails;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts SASAppActivity as Android does, after clearing the singletons a previous test's launch left.
 */
public final class Launcher {
    /**
     * Classes that keep their instance in a static field of their own type; all such fields are
     * nulled before each launch.
     */
    private static final String[] SINGLETONS = {
            "it.galsatia.redbitsdk.RBActivityManager", "it.galsatia.redbitsdk.RBIAPManager",
            "it.galsatia.redbitsdk.RBRemoteConfig", "it.galsatia.redbitsdk.RBPushManager",
            "it.galsatia.redbitsdk.RBFirestoreManager", "it.galsatia.redbitsdk.RedBitFWProxy",
            "it.galsatia.redbitsdk.RBConsentManager", "it.galsatia.redbitsdk.RBCustomAlertView",
            "it.galsatia.rblibs.RBNativeUtils"};

    private Launcher() {
    }

    public static ActivityController<SASAppActivity> launch(Intent intent) throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only fields whose declared type is exactly the class itself are cleared, so
                // other static state such as constant lists stays.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // setup() moves the activity through create, start, resume and visible, and the idle that
        // follows runs what startup posted to the main thread.
        ActivityController<SASAppActivity> controller = Robolectric.buildActivity(SASAppActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static ActivityController<SASAppActivity> launch() throws Exception {
        // With a null intent, Robolectric builds a default launch intent for the activity.
        return launch(null);
    }

    /** Runs what the code posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
