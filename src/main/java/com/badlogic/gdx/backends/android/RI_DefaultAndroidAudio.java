package com.badlogic.gdx.backends.android;

import com.taltavik.platform.GameGDX;

public class RI_DefaultAndroidAudio extends DefaultAndroidAudio {
    @Override
    public void a() {
        // The inherited a() runs on the main thread, not the caller's thread.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                RI_DefaultAndroidAudio.super.a();
            }
        });
    }

    protected RI_DefaultAndroidAudio() {
        super(null, null);
    }
}
