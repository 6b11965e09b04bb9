/*
 * Mutable x, y, z holder with public fields, copy and set helpers, and a dispose that only sets a
 * flag and frees nothing.
 */
package com.taltavik.gamemanager;

/**
 * {@code Point} is a general 3D point class.
 */
public class Point {
    /**
     * dispose() sets this flag, so a point no longer counts as live after disposal.
     */
    public boolean disposed = false;

    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;

    /**
     * Its fields are public and writable, so calling set or reset on ZERO changes it for every
     * user of ZERO.
     */
    public static final Point ZERO = new Point(0, 0, 0);

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
        this.z = 0;

    }

    public Point() {

    }

    public Point(float[] input) {
        this.x = input[0];
        this.y = input[1];
        // z is read only from an array of exactly three values; an array of length 2 or of 4 or
        // more leaves z at 0.
        this.z = (input.length == 3) ? input[2] : 0;
    }

    public Point(Point point) {
        this.x = point.x;
        this.y = point.y;
        this.z = point.z;

    }

    public void dispose() {
        if (disposed)
            return;

        disposed = true;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Point set(Point point) {
        x = point.x;
        y = point.y;
        z = point.z;
        return this;
    }

    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setXYZ(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void reset() {
        // The chained assignment sets z, then y, then x to 0.
        this.x = y = z = 0.0f;
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

}
