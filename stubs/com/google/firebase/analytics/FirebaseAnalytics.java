// Stand-in for Firebase Analytics' FirebaseAnalytics: records and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * The analytics entry point; the app only obtains the instance.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
