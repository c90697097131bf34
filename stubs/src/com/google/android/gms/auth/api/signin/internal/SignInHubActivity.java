/* Stand-in for Google Sign-In (not the real SDK): the sign-in screen. It shows nothing and finishes at once:
 * RESULT_CANCELED with no data when no device account is set (the default), otherwise RESULT_OK with the
 * account's id, email and display name as extras. Only setDeviceAccount sets the account. */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SignInHubActivity extends Activity {
    private static final String TAG = "SignInHubActivity";

    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.id";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.email";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.displayName";

    private static volatile String[] deviceAccount;

    /** Sets the Google account the sign-in screen signs in with; a null id clears it. */
    public static void setDeviceAccount(String id, String email, String displayName) {
        deviceAccount = id == null ? null : new String[]{id, email, displayName};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = deviceAccount;
        if (account == null) {
            Log.e(TAG, "no device account: sign-in cancelled");
            setResult(RESULT_CANCELED);
        } else {
            Log.e(TAG, "signed in as " + account[1]);
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, account[0]);
            data.putExtra(EXTRA_EMAIL, account[1]);
            data.putExtra(EXTRA_DISPLAY_NAME, account[2]);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
