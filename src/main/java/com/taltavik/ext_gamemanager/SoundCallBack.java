/*
 * The sound key lets one callback tell apart several sounds it started.
 */
package com.taltavik.ext_gamemanager;

/**
 * Told the play id of a sound that SoundManager has just started.
 */
public interface SoundCallBack {
    void onSoundPlayed(int soundKey, long playId);
}
