/* Stand-in for the Facebook SDK (not the real SDK): tracks current-profile changes from construction until stopTracking(). */
package com.facebook;

/**
 * Lacks the real class's startTracking and isTracking.
 */
public abstract class ProfileTracker {
    public ProfileTracker() {
        Profile.track(this, true);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.track(this, false);
    }
}
