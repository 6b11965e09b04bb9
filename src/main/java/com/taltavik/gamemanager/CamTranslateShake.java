package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.taltavik.platform.PlatformService;

/**
 * Represents basic camera translate shake mechanism
 */
public class CamTranslateShake {
    /**
     * Moves the camera up and down with a shrinking amplitude until shakeDuration milliseconds
     * have passed.
     */
    public Timer timer;
    public float amplitude;
    public int shakeDuration; //total
    public int direction = -1; //to shaking left and right
    public float offset = 0f;
    public int timerDuration; //duration of a single shake step
    public boolean active;
    public long startTime; // track screen shake time
    public static boolean shaking;

    /**
     * Gets called per frame and sets shaken camera values
     */
    public final void updateShake(OrthographicCamera camera) {
        if (timer.update()) {
            // Elapsed time is measured from startTime, not from the timer.
            int timeDiff = (int) (PlatformService.getCurrentTimeMillis() - startTime);
            if (timeDiff >= shakeDuration) {
                // Undoes the total accumulated offset so the camera returns to where it started.
                resetCamera(0, offset * -1, camera);
                timer.stop();
                active = false;
                shaking = false;
            } else {
                direction *= -1;
                // Amplitude drops linearly to 0; for amplitude 10 at half the duration a step
                // moves 5 pixels, flipping sign each step.
                float pixels = Utility.lerp(amplitude, 0, (float) timeDiff / shakeDuration);
                // Rounds to two decimals so the accumulated offset matches the moves applied.
                pixels = Math.round(pixels * direction * 100);
                pixels /= 100;
                offset += pixels;
                moveCamera(0, pixels, camera);
            }
        }
    }

    /**
     * Sets main camera values and starts timer
     */
    public final void startShake() {
        active = true;
        direction = -1;
        if (timer == null)
            timer = new Timer(timerDuration / 1000f);
        else
            timer.restart(timerDuration / 1000f);
        timer.play();
        // Matches the initial move of -amplitude/2 in shake, so the final reset undoes it.
        offset = 0f + (-1f * (amplitude / 2));
    }

    /**
     * Moves the camera and updates it
     */
    public void resetCamera(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
        camera.update(false);
    }

    /**
     * Moves the camera to set up the shake
     */
    public void moveCamera(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
    }

    /**
     * Sets shake values and restart timer if already shaking
     */
    public void shake(int shakeDuration, float amplitude, int timerDuration, OrthographicCamera camera) {
        this.shakeDuration = shakeDuration;
        this.amplitude = amplitude;
        this.timerDuration = timerDuration;
        if (shaking) {
            restartTimer();
            startTime = PlatformService.getCurrentTimeMillis();
        } else {
            shaking = true;
            startTime = PlatformService.getCurrentTimeMillis();

            // Setup the scale / shake and translation
            moveCamera(0, amplitude / 2 * -1, camera);

            startShake();
        }
    }

    /**
     * Updates the running timer's duration or restarts it
     */
    public final void restartTimer() {
        if (timer.isRunning()) {
            // Changes the step length without resetting the running timer.
            timer.setDurationNoReset(timerDuration / 1000f);
        } else {
            timer.restart(timerDuration / 1000f);
            timer.play();
        }
    }

    /**
     * Updates the shake while it is active
     */
    public void update(OrthographicCamera camera) {
        if (active) {
            updateShake(camera);
        }
    }
}
