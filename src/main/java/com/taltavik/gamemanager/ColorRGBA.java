/*
 * Mutable 0-255 RGBA holder with named shared colours grouped by use. The copy constructor gives
 * an independent instance that a caller may change.
 */
package com.taltavik.gamemanager;

/**
 * Colour with 0-255 integer channels, as the Bitmap drawing calls take them. The shared constants
 * below are used by reference, so a caller that wants to change a colour copies it first.
 */
public class ColorRGBA {
    public int r, g, b, a;
    /**
     * Only a flag: nothing in this class reads it, and the channels stay as they are.
     */
    public boolean disposed = false;

    /** Opaque white, the neutral tint. */
    public static final ColorRGBA DEFAULT = new ColorRGBA(255, 255, 255, 255);
    /** Clear colour of the screen between frames and behind the wait screen. */
    public static final ColorRGBA screenClear = new ColorRGBA(0, 0, 0, 255);
    /** Clear colour of off-screen frame buffers: transparent, so only what is drawn shows. */
    public static final ColorRGBA frameBufferClear = new ColorRGBA(0, 0, 0, 0);

    // Debug overlays
    public static final ColorRGBA PRIMARY = new ColorRGBA(0, 255, 0, 255);
    /**
     * Holds the same value as DEFAULT but is a separate object, so changing one leaves the other
     * as it is.
     */
    public static final ColorRGBA SECONDARY = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA HIGHLIGHT = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA debugMarker = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA debugSecondary = new ColorRGBA(0, 0, 255, 255);

    // Gameplay recording playback
    public static final ColorRGBA defaultObjectColor = new ColorRGBA(128, 128, 128, 255);
    /**
     * Colours of the recorded object kinds; labelColor is opaque black.
     */
    public static final ColorRGBA enemyBulletColor = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA playerBulletColor = new ColorRGBA(0, 128, 255, 255);
    public static final ColorRGBA powerUpColor = new ColorRGBA(255, 200, 0, 255);
    public static final ColorRGBA labelColor = new ColorRGBA(0, 0, 0, 255);

    /**
     * Values are stored as given, without clamping, so a value outside 0-255 reaches the drawing
     * calls unchanged.
     */
    public ColorRGBA(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * Copy a shared constant through this before changing any channel; the copy starts with
     * disposed false.
     */
    public ColorRGBA(ColorRGBA other) {
        this(other.r, other.g, other.b, other.a);
    }

    /** Marks the colour as no longer used; the channels stay, as constants may be shared. */
    public void dispose() {
        disposed = true;
    }

    /**
     * Example: powerUpColor prints as (255, 200, 0, 255).
     */
    public String toString() {
        return "(" + r + ", " + g + ", " + b + ", " + a + ")";
    }
}
