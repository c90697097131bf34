/*
 * AsyncTask that fetches a url into a file on a worker thread, either by a form POST or by a plain
 * GET as isPost chooses. The optional ProgressDialog appears in onPreExecute and is dismissed on
 * both completion and cancellation. The delegate is told in either case, with null when the task
 * was cancelled. post and copy are package-level helpers that CheckUpdateTask also uses for its
 * request and its body.
 */
package com.nornelin.math.zero.android.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.nornelin.math.zero.android.interfaces.AsyncResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form body (params[1]) to a url (params[0]) and writes the answer to a file. The result
 * is {"done", path} on success and null on a failure. Built with an activity, it shows the given
 * message while it runs.
 */
public class DownloadTask extends AsyncTask<String, Void, String[]> {
    static final String TAG = "DownloadTask";

    private final AsyncResponse delegate;
    private final File destination;
    private final boolean isPost;
    /**
     * Null when built without an activity, which turns every dialog step into a no-op.
     */
    private ProgressDialog dialog;
    /**
     * Must be set before execute, because onPreExecute reads it once when it shows the dialog;
     * false by default.
     */
    private boolean cancelable;

    public DownloadTask(AsyncResponse delegate, File destination, boolean isPost) {
        this.delegate = delegate;
        this.destination = destination;
        this.isPost = isPost;
    }

    public DownloadTask(Activity activity, AsyncResponse delegate, File destination, String message, boolean isPost) {
        this(delegate, destination, isPost);
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            // Cancelling the dialog cancels the task with interruption, so onCancelled runs in
            // place of onPostExecute.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DownloadTask.this.cancel(true);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected String[] doInBackground(String... params) {
        try {
            // In GET mode params[1] is never read, so a single url parameter is enough.
            HttpURLConnection connection = isPost ? post(params[0], params[1])
                    : (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200 counts as failure, and the destination file is then never
            // opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, params[0] + " : " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            // Opening the stream creates or truncates the destination, so an existing file is
            // overwritten.
            OutputStream out = new FileOutputStream(destination);
            copy(in, out);
            out.close();
            in.close();
            return new String[]{"done", destination.getPath()};
        } catch (IOException e) {
            Log.e(TAG, params[0] + " : " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        // The dialog closes before the delegate is called, on success and failure alike.
        dismiss();
        delegate.processFinish(result);
    }

    @Override
    protected void onCancelled() {
        dismiss();
        // The cast makes null the whole array argument, so the delegate receives null as it does
        // for a failure.
        delegate.processFinish((String[]) null);
    }

    private void dismiss() {
        // isShowing guards against dismissing a dialog that was never shown or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The connection is returned after the body is written but before any reply is read; the
     * caller's getResponseCode then completes the exchange.
     */
    static HttpURLConnection post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The header matches bodies built by Helpers.getPostDataString, and the body is encoded as
        // UTF-8 to agree with the charset declared here.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        return connection;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies 8 KB at a time until read reports end of stream; neither stream is closed here,
        // so closing is left to the caller.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
