/*
 * Holds one floating on-screen message: its text, remaining lifetime, position, velocity, RGB tint
 * and scale. The constructor builds new Point objects from the ones passed in, and releasePoints
 * disposes them and nulls them, with a guard against re-entry.
 */
package com.taltavik.gamemanager;

public class Message {
    public String 	text;					// full text
    public int 		timeRemaining;			// time in millis
    public Point position;					// screen position
    public Point velocity;					// scroll speed
    public int red, green, blue;			//text color
    public float scale;						// scale of the text
    public boolean isDeallocating = false;

    public Message(String t, int ttl, Point p, Point v, int r, int g, int b, float s) {
        text = t;
        timeRemaining = ttl;
        position = new Point(p);
        velocity = new Point(v);
        blue = b;
        green = g;
        red = r;
        scale = s;

    }

    /**
     * Once this has run, position and velocity are null.
     */
    public void releasePoints() {
        if(isDeallocating)
            return;

        isDeallocating = true;
        if (position != null)
            position.dispose();
        position = null;

        if (velocity != null)
            velocity.dispose();
        velocity = null;
        isDeallocating = false;
    }
}
