/* Stand-in for Google auth (not the real SDK): getToken returns an access token derived from the account
 * name ("google." + SHA-256 hex of it), the same each time; like the real one it refuses the main thread. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleAuthUtil {
    private static final String TAG = "GoogleAuthUtil";

    private GoogleAuthUtil() {
    }

    /**
     * The real getToken can also throw GoogleAuthException or UserRecoverableAuthException to ask
     * for consent; this one never does, and the scope is only logged.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getToken must not be called on the main thread");
        }
        if (account == null || account.name == null) {
            throw new IllegalArgumentException("account must not be null");
        }
        Log.e(TAG, "getToken for " + account.name + " scope " + scope);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(account.name.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("google.");
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
