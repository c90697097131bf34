/* Stand-in for Google Play services (not the real SDK): OAuth scope names the app requests. */
package com.google.android.gms.common;

public final class Scopes {
    public static final String PLUS_ME = "https://www.googleapis.com/auth/plus.me";
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
