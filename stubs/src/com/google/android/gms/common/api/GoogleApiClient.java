/* Stand-in for Google Play services (not the real SDK): a client that is connected once built with enableAutoManage
 * and stays so until disconnect(); nothing is contacted and no connection ever fails. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context, boolean connected) {
        this.context = context;
        this.connected = connected;
    }

    /** The context the client was built from; the sign-in intent is made from it. */
    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only logs and reports success; the real call clears the default account and reconnects.
     */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        Log.e(TAG, "clearDefaultAccountAndReconnect");
        return new PendingResult<Status>(new Status(0, null));
    }

    public void disconnect() {
        Log.e(TAG, "disconnect");
        connected = false;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Activity and listener are ignored; the real one ties connect and disconnect to the
         * activity's lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.autoManage = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            Log.e(TAG, "addApi " + api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, autoManage);
        }
    }
}
