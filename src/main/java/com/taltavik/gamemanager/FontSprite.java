/*
 * Plain glyph record with public int fields filled by whoever builds the font; TAB keeps bitmap
 * null and both numbers zero.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph of a GameFont: its image, the horizontal advance after it and its vertical offset from
 * the line top. TAB is a marker with no image that GameFont uses for tab characters.
 */
public class FontSprite {
    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public int advance;
    public int yOffset;
}
