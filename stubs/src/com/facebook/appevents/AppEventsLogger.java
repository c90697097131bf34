/* Stand-in for the Facebook SDK (not the real SDK): activateApp only logs; no app events are sent. */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        Log.e(TAG, "activateApp (stand-in, nothing is sent)");
    }
}
