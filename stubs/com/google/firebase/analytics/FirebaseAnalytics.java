/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served here).
 * Nothing is sent anywhere: every logged event is kept, in order, and can be read back with
 * getLoggedEvents(). There is one instance per application (a new application, as in each
 * Robolectric test, starts with an empty list).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final Context mApplicationContext;
    private final List<Pair<String, Bundle>> mLoggedEvents = new ArrayList<>();

    private FirebaseAnalytics(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplicationContext != applicationContext) {
            sInstance = new FirebaseAnalytics(applicationContext);
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (mLoggedEvents) {
            mLoggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    /** The events logged so far: name and a copy of the parameters, oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (mLoggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mLoggedEvents));
        }
    }
}
