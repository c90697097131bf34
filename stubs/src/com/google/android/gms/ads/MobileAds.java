/* Stand-in for the Google Mobile Ads SDK (not the real SDK): initialize only logs; no ad network is contacted. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";

    public static void initialize(Context context, String applicationId) {
        Log.e(TAG, "initialize (stand-in, no ads are served): " + applicationId);
    }
}
