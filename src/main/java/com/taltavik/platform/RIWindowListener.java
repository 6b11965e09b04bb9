package com.taltavik.platform;

/**
 * Told when the game's window goes to the background or comes back to the foreground.
 */
public interface RIWindowListener {
    public void onBackground();

    public void onForeground();
}
