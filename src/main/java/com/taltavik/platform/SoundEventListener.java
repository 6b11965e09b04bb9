/*
 * Single no-argument callback, so a listener learns nothing about which sound stopped.
 */
package com.taltavik.platform;

/**
 * Told by a Sound when it stops playing.
 */
public interface SoundEventListener {
    public void onSoundStopped();
}
