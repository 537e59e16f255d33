// Stand-in for the Facebook SDK's AppEventsLogger: records the app events, purchases and user id it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    public static class Event {
        public final String name;
        public final Double valueToSum; // null when none was given
        public final Bundle parameters; // null when none were given

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters == null ? null : new Bundle(parameters);
        }
    }

    public static class Purchase {
        public final BigDecimal amount;
        public final Currency currency;

        Purchase(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
        }
    }

    public static final List<Event> events = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    private static String userID;

    private AppEventsLogger() {
    }

    /**
     * The context is ignored and nothing is sent anywhere: each logger only adds to the shared
     * static lists, where the Facebook SDK queues events for upload.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        purchases.add(new Purchase(amount, currency));
    }

    public void logEvent(String eventName) {
        events.add(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(new Event(eventName, valueToSum, parameters));
    }

    public static void setUserID(String id) {
        userID = id;
    }

    public static String getUserID() {
        return userID;
    }

    // For tests: forgets all that was recorded.
    public static void reset() {
        events.clear();
        purchases.clear();
        userID = null;
    }
}
