/* Stand-in for Facebook Account Kit (not the real SDK): an Account Kit access token, identified by its account id. */
package com.facebook.accountkit;

/**
 * Holds only the account id and no token string, unlike the real class.
 */
public class AccessToken {
    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
