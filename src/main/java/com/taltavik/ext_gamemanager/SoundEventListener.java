/*
 * The callback has no arguments, so each listener keeps its own context.
 */
package com.taltavik.ext_gamemanager;

/**
 * Told when a sound instance has finished playing.
 */
public interface SoundEventListener {
    void onComplete();
}
