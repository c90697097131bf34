/*
 * Once registered with the application, Android calls these methods for every activity's
 * life-cycle change. Each method writes one error-level log line holding the event and the
 * activity's class name relative to the package. Saving instance state is the one event left
 * unlogged.
 */
package com.nornelin.math.zero.android.interfaces;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs the life cycle of every activity of the process.
 */
public class ActivityLifeCycleCallbackImpl implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifeCycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getLocalClassName drops the package prefix, so a class in an activities subpackage logs
        // as "activities.MainActivity".
        Log.e(TAG, "created " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.e(TAG, "started " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.e(TAG, "resumed " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.e(TAG, "paused " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.e(TAG, "stopped " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e(TAG, "destroyed " + activity.getLocalClassName());
    }
}
