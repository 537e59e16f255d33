// Stand-in for the AppsFlyer SDK's AppsFlyerLib: counts start calls.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static AppsFlyerLib mInstance;
    private static int startCount;

    public static synchronized AppsFlyerLib getInstance() {
        if (mInstance == null) mInstance = new AppsFlyerLib();
        return mInstance;
    }

    public void start(Context context) {
        startCount++;
    }

    // For tests: how many times start was called.
    public static int getStartCount() {
        return startCount;
    }

    // For tests: resets the count.
    public static void clear() {
        startCount = 0;
    }
}
