/*
 * Plain glyph record; TAB is one shared instance whose fields keep their default values.
 */
package com.taltavik.ext_gamemanager;

/**
 * One character of a sprite font: its image, how far the pen moves after it, and its vertical
 * offset from the top of the line. TAB stands for a tab character.
 */
public class FontSprite {
    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public float advance;
    public float offsetY;
}
