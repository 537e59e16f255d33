// Stand-in for Firebase Analytics' FirebaseAnalytics: records each logged event (name and parameters).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics mInstance;
    private static final List<LoggedEvent> events = new ArrayList<>();

    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (mInstance == null) mInstance = new FirebaseAnalytics();
        return mInstance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params));
    }

    // For tests: a copy of the events logged so far, oldest first.
    public static List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    // For tests: forgets the logged events.
    public static void clear() {
        events.clear();
    }
}
