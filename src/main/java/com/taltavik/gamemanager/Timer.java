/*
 * Tracks elapsed frames against a duration that is stored in frames. A new timer is not running;
 * play or startTimer set it running. While it runs and is not paused, each update or advance adds
 * frames. Once elapsed passes the duration, the call returns true and elapsed wraps to zero, so
 * the timer keeps firing at each period.
 */
package com.taltavik.gamemanager;

/**
 *
 * Frame based timer. Durations are given in seconds and counted in frames at 60 frames per second.
 */
public class Timer {

    public float duration, elapsed;
    public boolean running, paused;
    public boolean disposed = false;

    public Timer(float durationEnt /*Duration in seconds*/) {
        setDuration(durationEnt);
    }

    public void dispose() {

        if (disposed) {
            return;
        }

        disposed = false;
    }

    //Converts the frames to seconds
    public static float toSeconds(float frames) {
        return frames / 60.0F;
    }

    public void play() {
        startTimer(false);
    }

    public void startTimer(boolean backwards) {
        running = true;
        reset();

        if (backwards) {
            // elapsed starts at the duration cut to whole frames, so the next advance of one frame
            // or more passes it and fires at once.
            elapsed = (int) duration;
        }
    }

    public void stop() {
        running = false;
        reset();
    }

    public void rewind(float seconds) {
        elapsed -= (int) (seconds * 60.0F);
    }

    public int getElapsedWholeSeconds() {
        return (int) (elapsed / 60.0F);
    }

    public float getElapsedSeconds() {
        return elapsed / 60.0F;
    }

    /**
     * Returns frames, not seconds; getDurationSeconds gives seconds.
     */
    public float getDuration() {
        return duration;
    }

    public float getDurationSeconds() {
        return duration / 60.0F;
    }

    public int getElapsedFrames() {
        return (int) elapsed;
    }

    public final void setDuration(float seconds) {
        this.duration = seconds * 60.0F;
        reset();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void pause() {
        this.paused = true;
    }

    public void restart(float durationEnt) {
        setDuration(durationEnt);
    }

    public final void reset() {
        elapsed = 0;
    }

    public void setDurationNoReset(float durationEnt) {
        this.duration = durationEnt * 60.0F;
    }

    public void resume() {
        this.paused = false;
    }

    public boolean update() {
        return advance(1);
    }

    public boolean advance(float frameCount) {
        if (running && !paused) {
            elapsed += frameCount;
            // The test is strictly greater: with a 1 second duration (60 frames), update fires on
            // its 61st call, when elapsed reaches 61.
            if (elapsed > duration) {
                reset();
                return true;
            }
        }
        return false;
    }

}
