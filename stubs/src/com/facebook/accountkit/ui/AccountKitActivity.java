/* Stand-in for Facebook Account Kit (not the real SDK): the login screen. It shows nothing and finishes at once:
 * with no device account set (the default) RESULT_CANCELED with a cancelled result; otherwise it logs that account
 * in (AccountKit's current token and account) and finishes RESULT_OK with a result carrying the access token.
 * The result is always in the data extra "account_kit_log_in_result". Only setDeviceAccount sets the account. */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {
    private static final String TAG = "AccountKitActivity";

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    public static final String RESULT_KEY = "account_kit_log_in_result";

    /** {id, phoneNumber, email}, or null. */
    private static volatile String[] deviceAccount;

    /** Sets the account the login screen logs in with; a null id clears it. The phone number is either
     * international ("+84912345678") or national ("0912345678", given the configuration's country code). */
    public static void setDeviceAccount(String id, String phoneNumber, String email) {
        deviceAccount = id == null ? null : new String[]{id, phoneNumber, email};
    }

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        // The login type is only logged, so phone and email logins behave alike here.
        Log.e(TAG, "login type " + (configuration == null ? null : configuration.loginType));
        String[] account = deviceAccount;
        Intent data = new Intent();
        if (account == null) {
            Log.e(TAG, "no device account: login cancelled");
            data.putExtra(RESULT_KEY, new AccountKitLoginResult(null, null, null, true));
            setResult(RESULT_CANCELED, data);
        } else {
            AccessToken token = new AccessToken(account[0]);
            AccountKit.setCurrentLogin(token, new Account(account[0], phoneNumber(account[1], configuration), account[2]));
            Log.e(TAG, "logged in as " + account[0]);
            // The response type is ignored: a token is returned even for CODE, where the real
            // screen returns an authorization code and no token.
            data.putExtra(RESULT_KEY, new AccountKitLoginResult(token, null, null, false));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static PhoneNumber phoneNumber(String number, AccountKitConfiguration configuration) {
        if (number == null) {
            return null;
        }
        if (number.startsWith("+") || configuration == null || configuration.initialPhoneNumber == null) {
            return new PhoneNumber("", number, null);
        }
        PhoneNumber initial = configuration.initialPhoneNumber;
        return new PhoneNumber(initial.getCountryCode(), number, initial.getCountryCodeIso());
    }
}
