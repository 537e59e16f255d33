// Stand-in for the Facebook SDK's FacebookSdk: initialization and debug settings.
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    private static boolean initialized;
    private static boolean debugEnabled;
    public static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only the flag is set and the context is ignored, whereas the Facebook SDK reads the app's
     * settings from it.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    // For tests: back to the uninitialized state.
    public static void reset() {
        initialized = false;
        debugEnabled = false;
        loggingBehaviors.clear();
    }
}
