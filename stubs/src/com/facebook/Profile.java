/* Stand-in for the Facebook SDK (not the real SDK): a Facebook profile and the current one; changing the current
 * profile tells every tracking ProfileTracker. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private static Profile currentProfile;
    private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> toTell;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
            if (old == profile) {
                return;
            }
            toTell = new ArrayList<ProfileTracker>(trackers);
        }
        // Trackers are called on the calling thread before this returns; the real SDK notifies
        // them through a local broadcast.
        for (ProfileTracker tracker : toTell) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    static synchronized void track(ProfileTracker tracker, boolean tracking) {
        trackers.remove(tracker);
        if (tracking) {
            trackers.add(tracker);
        }
    }
}
