/*
 * Two getter-only fields; the field name CDN matches its JSON key in that answer.
 */
package com.nornelin.math.zero.android.objects;

/**
 * The "User" part of the user-courses answer.
 */
public class User {
    private String CDN;
    private boolean authenticated;

    public String getCDN() {
        return CDN;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
