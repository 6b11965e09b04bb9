/*
 * Callback interface with one no-argument method for each key.
 */
package com.taltavik.platform;

/**
 * Told when the recent-apps key or the home key is pressed.
 */
public interface RIWindowListener {
    public void onRecentAppsPressed();

    public void onHomePressed();
}
