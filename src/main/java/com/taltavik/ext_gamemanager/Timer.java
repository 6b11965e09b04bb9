/*
 * Measures time with System.nanoTime, which does not follow wall-clock changes. Nothing fires on
 * its own: the owner must poll update.
 */
package com.taltavik.ext_gamemanager;

/**
 * Wall-clock timer of the extension library. Once started it is enabled; update reports each time the duration has passed, and start the next period from then.
 */
public class Timer {
    public float totalTime;
    public long startNanos;
    public boolean enabled;

    /** @param totalTime duration in seconds */
    public Timer(float totalTime) {
        this.totalTime = totalTime;
    }

    public void start() {
        startNanos = System.nanoTime();
        enabled = true;
    }

    public void stop() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getTotalTime() {
        return totalTime;
    }

    /** Seconds since the current period started, or 0 while the timer is stopped. */
    public float getElapsedTime() {
        // Nanoseconds are divided by 1e9 to give seconds as a float.
        return enabled ? (System.nanoTime() - startNanos) / 1000000000f : 0;
    }

    public boolean update() {
        // A stopped timer never reports, even well past its duration.
        if (enabled && getElapsedTime() >= totalTime) {
            // Restarting from now drops any overshoot: with a 1 s period polled at 1.3 s, the next
            // report comes at 2.3 s, not at 2 s.
            startNanos = System.nanoTime();
            return true;
        }
        return false;
    }

}
