/* Stand-in for Firebase Analytics (not the real SDK): getInstance only logs; no events are sent anywhere. */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.e(TAG, "getInstance (stand-in, nothing is sent)");
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
