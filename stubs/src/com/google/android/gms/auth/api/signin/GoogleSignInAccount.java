/* Stand-in for Google Sign-In (not the real SDK): the signed-in account (id, email, display name). */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The device account named by the email (type "com.google"), or null without an email. */
    public Account getAccount() {
        if (email == null || email.isEmpty()) {
            return null;
        }
        return new Account(email, "com.google");
    }
}
