// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the set of subscribed topics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging mInstance;
    private static final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (mInstance == null) mInstance = new FirebaseMessaging();
        return mInstance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Task.forResult(null);
    }

    // For tests: a copy of the subscribed topics.
    public static Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }

    // For tests: forgets every subscription.
    public static void clear() {
        topics.clear();
    }
}
