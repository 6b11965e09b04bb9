package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

public class RI_AndroidGraphics extends AndroidGraphics {
    public RI_AndroidGraphics(AndroidApplicationBase application, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
        super(application, config, resolutionStrategy);
    }

    @Override
    public void u() {
        // The caller blocks on H until another thread clears x and notifies. The queued runnable
        // does not draw if x is already false when it runs.
        synchronized (this.H) {
            this.u = false;
            this.x = true;
            this.a.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!RI_AndroidGraphics.this.x) {
                        return;
                    }
                    try {
                        RI_AndroidGraphics.this.onDrawFrame(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            while (this.x) {
                try {
                    this.H.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
