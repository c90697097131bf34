/* Stand-in for the Facebook SDK (not the real SDK): the CallbackManager behind Factory.create(). For request 64206 it
 * turns the FacebookActivity result into a login: RESULT_OK with an account sets the current AccessToken
 * ("fb." + SHA-256 hex of the id), calls onSuccess, then posts the new current Profile; anything else calls onCancel. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginResult;

public final class CallbackManagerImpl implements CallbackManager {
    private static final String TAG = "CallbackManager";

    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    CallbackManagerImpl() {
    }

    /** Called by LoginButton.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        final FacebookCallback<LoginResult> callback = loginCallback;
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        final String id = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ID);
        if (resultCode != Activity.RESULT_OK || id == null) {
            Log.e(TAG, "login cancelled");
            callback.onCancel();
            return true;
        }
        final String name = data.getStringExtra(FacebookActivity.EXTRA_NAME);
        // This token has no permissions, application id or expiry, unlike a token from a real
        // login.
        AccessToken token = new AccessToken(FacebookActivity.tokenFor(id), id);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        // The profile arrives after the login, as a separate load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile.setCurrentProfile(new Profile(id, name));
            }
        });
        return true;
    }
}
