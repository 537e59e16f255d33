/*
 * Host activity contract that RBActivityManager calls to reach the Activity and start services.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;

public interface IRedBitActivity {
    void loadServices();
    void runOnUiThread(Runnable runnable);
    Activity getActivity();
    RBActivityManager getActivityManager();
}
