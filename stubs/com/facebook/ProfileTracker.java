// Stand-in for the Facebook SDK's ProfileTracker (no registry serves the Facebook SDK as a jar). A
// started tracker is registered with the ProfileManager; the stand-in's profile never changes.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * Creating a tracker does not start it here; the Facebook SDK's constructor starts tracking.
     */
    public void startTracking() {
        ProfileManager manager = ProfileManager.getInstance();
        synchronized (manager) {
            if (!manager.trackers.contains(this)) {
                manager.trackers.add(this);
            }
        }
    }
}
