/* Stand-in for Facebook Account Kit (not the real SDK): how the user logs in. */
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE,
    EMAIL
}
