/* Stand-in for Facebook Account Kit (not the real SDK): holds the logged-in access token and account, which only the
 * stand-in AccountKitActivity sets; getCurrentAccount answers on the main looper. */
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AccountKit {
    private static final String TAG = "AccountKit";

    private static volatile AccessToken currentAccessToken;
    private static volatile Account currentAccount;

    private AccountKit() {
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Needs no AccountKit.initialize and makes no network call; the real method fetches the
     * account from the server and needs the SDK initialized.
     */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account account = currentAccount;
                if (account != null && currentAccessToken != null) {
                    callback.onSuccess(account);
                } else {
                    Log.e(TAG, "getCurrentAccount: not logged in");
                    callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
                }
            }
        });
    }

    /** Stand-in hook: AccountKitActivity logs an account in through this. */
    public static void setCurrentLogin(AccessToken accessToken, Account account) {
        currentAccessToken = accessToken;
        currentAccount = account;
    }
}
