/*
 * Receives a sound event as an id, a start time and a volume.
 */
package com.taltavik;

public interface SoundCallBack {
    void onSound(int soundId, long startTime, float volume);
}
