/*
 * Callback interface with one method for each key that HomeWatcher reports.
 */
package com.taltavik.newgameproject.android;

/**
 * Told by HomeWatcher when the home key or the recent-apps key closes the system dialogs.
 */
public interface OnHomePressedListener {
    void onHomePressed();

    void onRecentAppsPressed();
}
