/*
 * Keeps the media volume percent in a static volatile field. register reads it once, and a
 * main-thread observer then recomputes it on each system settings change.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Follows the device's media volume (reported with the session analytics): register() watches the
 * system settings, where every volume change lands, and getVolume() gives the media volume in
 * percent of its maximum.
 */
public class VolumeObserver extends ContentObserver {
    public static VolumeObserver instance;
    /** Percent of the maximum media volume; -1 until first read. */
    public static volatile int volume = -1;

    public VolumeObserver(Handler handler) {
        super(handler);
    }

    public static void register() {
        // Registers at most once; the first read gives getVolume a value before any setting
        // changes.
        if (instance != null) return;
        Context context = ExtensionManager.getContext();
        readVolume(context);
        instance = new VolumeObserver(new Handler(Looper.getMainLooper()));
        // The true flag also covers every URI under Settings.System.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, instance);
    }

    @Override
    public void onChange(boolean selfChange) {
        readVolume(ExtensionManager.getContext());
    }

    public static void readVolume(Context context) {
        if (context == null) return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 15 and a current volume of 7 give round(46.67) = 47; a maximum of 0 gives 0
        // instead of dividing by zero.
        volume = max <= 0 ? 0 : Math.round(100f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max);
    }

    public static int getVolume() {
        // Without a context or an AudioManager the value stays -1, and -1 is returned.
        if (volume < 0) readVolume(ExtensionManager.getContext());
        return volume;
    }
}
