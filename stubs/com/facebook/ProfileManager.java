// Stand-in for the Facebook SDK's ProfileManager (no registry serves the Facebook SDK as a jar):
// holds the signed-in user's profile and tells the started trackers when it changes. Nobody signs
// in through the stand-in, so the profile stays null.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    final List<ProfileTracker> trackers = new ArrayList<>();
    private Profile currentProfile;

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    public synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> toTell;
        synchronized (this) {
            old = currentProfile;
            currentProfile = profile;
            toTell = new ArrayList<>(trackers);
        }
        // Trackers are called directly on the caller's thread here, while the Facebook SDK tells
        // ProfileTracker instances through a local broadcast.
        if (old != profile) {
            for (ProfileTracker tracker : toTell) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }
}
