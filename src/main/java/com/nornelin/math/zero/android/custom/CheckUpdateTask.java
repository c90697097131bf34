/*
 * One-shot AsyncTask. On a worker thread it posts the body with DownloadTask.post and reads a 200
 * reply into a UTF-8 string, then hands the pair to the delegate on the main thread. A status of
 * "0" marks a call that never got an answer, either offline or after an IOException. A non-200
 * reply keeps its real code, such as "404".
 */
package com.nornelin.math.zero.android.custom;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.nornelin.math.zero.android.interfaces.AsyncResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form body (params[1]) to a url (params[0]). The result is {status code, body}; the body
 * is null offline, on a failure or on an error status.
 */
public class CheckUpdateTask extends AsyncTask<String, Void, String[]> {
    static final String TAG = "CheckUpdateTask";

    private final AsyncResponse delegate;
    private final boolean isOnline;

    public CheckUpdateTask(Activity activity, AsyncResponse delegate, boolean isOnline) {
        this.delegate = delegate;
        this.isOnline = isOnline;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Skips the network entirely when offline and returns the same {"0", null} shape as a
        // failed connection.
        if (!isOnline) {
            return new String[]{"0", null};
        }
        try {
            HttpURLConnection connection = DownloadTask.post(params[0], params[1]);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new String[]{String.valueOf(status), null};
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is buffered before decoding, so multi-byte UTF-8 characters split
            // across reads still decode correctly.
            DownloadTask.copy(in, out);
            in.close();
            return new String[]{String.valueOf(status), new String(out.toByteArray(), StandardCharsets.UTF_8)};
        } catch (IOException e) {
            Log.e(TAG, params[0] + " : " + e.getLocalizedMessage());
            return new String[]{"0", null};
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        // Always called with a two-element array, never with null.
        delegate.processFinish(result);
    }
}
