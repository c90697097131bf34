/* Stand-in for the Fabric SDK (not the real SDK): with() only logs the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.e(TAG, "with " + kit.getClass().getName() + " (stand-in)");
        }
        return new Fabric();
    }
}
