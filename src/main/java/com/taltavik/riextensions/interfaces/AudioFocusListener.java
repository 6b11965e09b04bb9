/*
 * Callback that receives an integer code whenever audio focus changes.
 */
package com.taltavik.riextensions.interfaces;

public interface AudioFocusListener {
    void onAudioFocusChanged(int focusChange);
}
