/* Stand-in for the Facebook SDK (not the real SDK): the app only declares a field of this type, so it has no members. */
package com.facebook;

public abstract class AccessTokenTracker {
}
