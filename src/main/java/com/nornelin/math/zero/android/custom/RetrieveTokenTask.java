/*
 * Fetches the token in doInBackground on a worker thread and hands it to the delegate in
 * onPostExecute on the main thread, so the waiting never blocks the UI.
 */
package com.nornelin.math.zero.android.custom;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nornelin.math.zero.android.interfaces.AccessTokenResponse;

import java.io.IOException;

/**
 * Gets the Google access token of the signed-in account off the main thread; null on a failure.
 */
public class RetrieveTokenTask extends AsyncTask<Void, Void, String> {
    static final String TAG = "RetrieveTokenTask";

    private final Activity activity;
    private final AccessTokenResponse delegate;
    private final GoogleSignInAccount account;

    public RetrieveTokenTask(Activity activity, AccessTokenResponse delegate, GoogleSignInAccount account) {
        this.activity = activity;
        this.delegate = delegate;
        this.account = account;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Blocks on the network; account must not be null, since getAccount is called on it
            // directly.
            return GoogleAuthUtil.getToken(activity, account.getAccount(), "oauth2:profile email");
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            // An I/O failure is only logged, and the delegate then receives null rather than an
            // exception.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        delegate.processFinish(token);
    }
}
