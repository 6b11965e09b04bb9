/*
 * Plain mutable data with no logic; nothing here sets or clears fired, so the owner must do both.
 */
package com.taltavik.platform;

/**
 * A timed event of a model animation or a music track: at the given frame (60 per second) the
 * owner gets animationEvent(id, value, data); fired keeps it to once per play.
 */
public class Event {
    public int frame;
    public int id;
    public float value;
    public String data;
    public boolean fired;
}
