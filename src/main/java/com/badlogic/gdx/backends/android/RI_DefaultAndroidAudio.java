package com.badlogic.gdx.backends.android;

import android.content.Context;

import com.taltavik.platform.GameGDX;

public class RI_DefaultAndroidAudio extends DefaultAndroidAudio {
    @Override
    public void dispose() {
        // The inherited dispose() runs on the main thread, not the caller's thread.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                RI_DefaultAndroidAudio.super.dispose();
            }
        });
    }

    public RI_DefaultAndroidAudio(Context context, AndroidApplicationConfiguration config) {
        super(context, config);
    }
}
