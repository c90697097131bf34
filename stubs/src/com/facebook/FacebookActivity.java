/* Stand-in for the Facebook SDK (not the real SDK): the login screen. It shows nothing and finishes at once:
 * RESULT_CANCELED when no device account is set (the default), otherwise RESULT_OK with the account's id, name
 * and email as extras. Only setDeviceAccount sets the account; GraphRequest answers "me" from it. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.security.MessageDigest;

public class FacebookActivity extends Activity {
    private static final String TAG = "FacebookActivity";

    public static final String EXTRA_ID = "com.facebook.id";
    public static final String EXTRA_NAME = "com.facebook.name";
    public static final String EXTRA_EMAIL = "com.facebook.email";

    /** {id, name, email}, or null. */
    static volatile String[] deviceAccount;

    /** Sets the Facebook account the login screen logs in with; a null id clears it. */
    public static void setDeviceAccount(String id, String name, String email) {
        deviceAccount = id == null ? null : new String[]{id, name, email};
    }

    /** The access token string issued for a user id. */
    static String tokenFor(String id) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("fb.");
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = deviceAccount;
        if (account == null) {
            Log.e(TAG, "no device account: login cancelled");
            setResult(RESULT_CANCELED);
        } else {
            Log.e(TAG, "logged in as " + account[0]);
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, account[0]);
            data.putExtra(EXTRA_NAME, account[1]);
            data.putExtra(EXTRA_EMAIL, account[2]);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
