/* Stand-in for the Facebook SDK (not the real SDK): logOut clears the current AccessToken and Profile. */
package com.facebook.login;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Profile;

/**
 * Has only getInstance and logOut, without the real manager's login methods.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        Log.e(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
