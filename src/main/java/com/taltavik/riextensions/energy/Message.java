/*
 * Holds the state of one floating text message: text, timing, motion, color, scale and an optional
 * expiry callback. MessageQueue mutates these fields each frame.
 */
package com.taltavik.riextensions.energy;

import com.taltavik.gamemanager.Point;

public class Message {
    public String text;
    public int remainingTime;
    public int duration;
    public Point position;
    public Point velocity;
    public boolean isDone = false;
    public CustomCallbackListener callback;
    public int red;
    public int green;
    public int blue;
    /**
     * fadeTarget is never set here, so it stays 0 unless other code assigns it.
     */
    public float scale, fadeTarget;


    public Message(String text,  int duration, Point position, Point velocity, int red, int green, int blue, float scale, CustomCallbackListener callback) {

        initialize(text, duration, position, velocity, red, green, blue, scale, callback);
    }

    /**
     * duration is stored here, and remainingTime is set from it as well.
     */
    public final void initialize(String text, int duration,   Point position, Point velocity, int red, int green, int blue, float scale, CustomCallbackListener callback) {
        this.text = text;
        this.remainingTime = duration;
        this.duration = duration;
        // Copies are taken so that the queue moving position each frame never changes the caller's
        // Point objects.
        this.position = new Point(position);
        this.velocity = new Point(velocity);
        this.blue = blue;
        this.green = green;
        this.red = red;
        this.scale = scale;
        // A null callback leaves the existing callback untouched, so reinitializing keeps the
        // earlier one.
        if (callback != null)
            this.callback = callback;

    }

}
