/*
 * A runnable that sleeps for millis on its own thread, then posts runnable to the render thread.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

class PlatformService$6 implements Runnable {
    public int millis;
    public Runnable runnable;

    @Override
    public void run() {
        PlatformService.sleepThread(millis);
        Gdx.app.postRunnable(runnable);
    }
}
