package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

public class RI_AndroidGraphics extends AndroidGraphics {
    public RI_AndroidGraphics(AndroidApplicationBase application, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
        super(application, config, resolutionStrategy);
    }

    @Override
    void destroy() {
        // The caller blocks on synch until another thread clears destroy and notifies. The queued
        // runnable does not draw if destroy is already false when it runs.
        synchronized (this.synch) {
            this.running = false;
            this.destroy = true;
            this.view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!RI_AndroidGraphics.this.destroy) {
                        return;
                    }
                    try {
                        RI_AndroidGraphics.this.onDrawFrame(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            while (this.destroy) {
                try {
                    this.synch.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
