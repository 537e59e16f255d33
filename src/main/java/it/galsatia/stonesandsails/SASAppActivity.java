/*
 * Launcher activity that builds an RBActivityManager on creation and passes each lifecycle
 * callback to it after calling the platform's own handler. It also supplies the IRedBitActivity
 * members: loadServices, the activity itself and the manager.
 */
package it.galsatia.stonesandsails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import it.galsatia.rblibs.RBAppActivity;
import it.galsatia.redbitsdk.IRedBitActivity;
import it.galsatia.redbitsdk.RBActivityManager;
import it.galsatia.redbitsdk.RBPushManager;
import it.galsatia.redbitsdk.RBRemoteConfig;

/**
 * The game's launcher activity: forwards its lifecycle to RBActivityManager.
 */
public class SASAppActivity extends RBAppActivity implements IRedBitActivity {
    private RBActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RBAppActivity.onCreate runs first and sets up the native bridge before the manager
        // exists.
        super.onCreate(savedInstanceState);
        // Every other override calls activityManager, so it has to be set here before any of them
        // can run.
        activityManager = RBActivityManager.instantiate(this);
        activityManager.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityManager.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        activityManager.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        activityManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activityManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        activityManager.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void loadServices() {
        // Starts the push service, then sets remote config defaults and only after that loads the
        // remote values.
        RBPushManager.getInstance(this);
        RBRemoteConfig remoteConfig = RBRemoteConfig.getInstance(this);
        remoteConfig.initDefaultsIfNeeded();
        remoteConfig.loadRemoteConfig();
    }

    @Override
    public Activity getActivity() {
        // Returns this activity for code that only holds the interface.
        return this;
    }

    @Override
    public RBActivityManager getActivityManager() {
        return activityManager;
    }
}
