/*
 * AsyncTask that turns a locally cached JSON array of sections back into objects. doInBackground
 * reads the file through Helpers.getData and parses it with Gson on a worker thread. onPostExecute
 * then passes the result to the delegate on the main thread. Like any AsyncTask, an instance runs
 * only once.
 */
package com.nornelin.math.zero.android.custom;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.interfaces.CacheResponse;
import com.nornelin.math.zero.android.objects.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sections saved in the named cache file (params[0]) off the main thread and hands
 * them, or null when there are none, to processFinishCache. The cache is read online and offline
 * alike; isOnline is only logged.
 */
public class CacheSectionTask extends AsyncTask<String, Void, ArrayList<Section>> {
    static final String TAG = "CacheSectionTask";

    private final Activity activity;
    private final CacheResponse delegate;
    private final boolean isOnline;

    public CacheSectionTask(Activity activity, CacheResponse delegate, boolean isOnline) {
        this.activity = activity;
        this.delegate = delegate;
        this.isOnline = isOnline;
    }

    @Override
    protected ArrayList<Section> doInBackground(String... params) {
        Log.e(TAG, params[0] + " online " + isOnline);
        String data = Helpers.getData(activity, params[0]);
        // A missing file and an empty file both yield null, so the delegate sees no sections in
        // either case.
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            // The anonymous TypeToken keeps the generic List<Section> type so Gson builds Section
            // objects instead of maps; for a List target Gson creates an ArrayList, which fits the
            // return type.
            return new Gson().fromJson(data, new TypeToken<List<Section>>() {
            }.getType());
        } catch (Exception e) {
            // Malformed JSON is logged and treated like a missing cache instead of failing the
            // task.
            Log.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Section> sections) {
        delegate.processFinishCache(sections);
    }
}
