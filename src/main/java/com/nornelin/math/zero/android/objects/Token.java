/*
 * The one-argument constructor makes a guest token with the given id and leaves expiredOn null,
 * which Globals.tokenIsExpired counts as expired, as GlobalsTest shows; all other tokens come from
 * JSON.
 */
package com.nornelin.math.zero.android.objects;

/**
 * Session token of the account API. A guest token has an empty id and user id -99.
 */
public class Token {
    private String tokenId;
    private int userId;
    /**
     * Expiry in the form yyyy-MM-dd'T'HH:mm:ss, read by Globals.tokenIsExpired.
     */
    private String expiredOn;

    public Token(String tokenId) {
        this.tokenId = tokenId;
        this.userId = -99;
    }

    public String getTokenId() {
        return tokenId;
    }

    public int getUserId() {
        return userId;
    }

    public String getExpiredOn() {
        return expiredOn;
    }
}
