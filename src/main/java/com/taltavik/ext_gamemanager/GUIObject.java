/*
 * Describes a rectangular on-screen GUI element positioned by its center. It can be a hidden blank
 * box, a single bitmap frame or a text box. The static factories set the size and then call
 * setPosition, which stores the center and recomputes the left, right, bottom and top edges
 * through updateBounds from the current scale and padding. Those edges drive hit testing in
 * containsPoint and the text box outline in draw, while bitmap drawing uses the center, rotation
 * and scale directly. Subclasses override update, draw, setPosition and containsPoint to change
 * behaviour.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIObject {

    public int objectId;
    /**
     * Kind of object, read by draw: 0 is never drawn, 3 is a text box, and any other value draws
     * the current bitmap frame.
     */
    public short type;
    public boolean visible;


    public float width;
    public float height;


    /**
     * The edges are derived values, refreshed only by updateBounds, setPadding and setText, so
     * writing width, height or the center directly leaves them stale.
     */
    public float left;
    public float right;
    public float bottom;
    public float top;
    public float centerX;
    public float centerY;
    /**
     * Padding widens the edges beyond the scaled size, which enlarges the hit area without
     * changing how bitmaps are drawn.
     */
    public float paddingX;
    public float paddingY;
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * Uniform scale used by both the bounds and bitmap drawing; scaleX and scaleY are not read in
     * this class.
     */
    public float scale = 1;
    public float rotation;


    public Bitmap bitmaps[];
    public String text;
    /**
     * Index into bitmaps that draw uses, so it must stay below the array length.
     */
    public int frameIndex;
    /**
     * Stays null here; GUIObjectAnimated calls onPressed and onExited on it when its animations
     * complete.
     */
    public GUIObjectEventListener listener;

    public GUIObject(int id) {
        this.objectId = id;
        listener = null;
    }

    /**
     * Coordinates are truncated toward zero, so 12.9 becomes 12, and the size comes from the
     * bitmap.
     */
    public static GUIObject createAtPoint(int id, float pX, float pY, Bitmap bmp) {
        return createFromBitmap(id, ((int) pX), ((int) pY), bmp, bmp.getWidth(), bmp.getHeight());
    }

    public static GUIObject createAtCoords(int id, int pX, int pY, Bitmap bmp) {
        return createFromBitmap(id, pX, pY, bmp, bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Builds a visible single-frame object of type 1 on a blank one; w and h set the bounds, while
     * draw uses the bitmap's own size.
     */
    public static GUIObject createFromBitmap(int id, int pX, int pY, Bitmap bmp, float w, float h) {
        GUIObject obj = createBlank(id, pX, pY, w, h);
        obj.bitmaps = new Bitmap[1];
        obj.bitmaps[0] = bmp;
        obj.frameIndex = 0;
        obj.type = 0x1;
        obj.visible = true;
        return obj;
    }

    /**
     * Width and height arrive as ints and the center keeps its float value; no bitmaps are set,
     * and draw does not need any for type 3.
     */
    public static GUIObject createText(int id, String text, float x, float y, int w, int h) {
        GUIObject obj = new GUIObject(id);
        obj.width = w;
        obj.height = h;
        obj.setPosition(x, y);
        obj.type = 0x3;
        obj.visible = true;
        obj.text = text;
        return obj;
    }

    /**
     * Width and height are truncated, so 40.8 becomes 40, and the object starts hidden with type
     * 0.
     */
    public static GUIObject createBlank(int id, int pX, int pY, float w, float h) {
        GUIObject obj = new GUIObject(id);
        obj.width = ((int) w);
        obj.height = ((int) h);
        obj.setPosition(pX, pY);
        obj.type = 0x0;
        obj.visible = false;
        return obj;
    }

    /**
     * Example: centerX 100, width 40, scale 0.5 and paddingX 5 give left 90 and right 110 before
     * padding, then 85 and 115 after it.
     */
    public final void updateBounds(float scale) {
        this.left = this.centerX - ((this.width * scale) / 2.0f);
        this.right = this.centerX + ((this.width * scale) / 2.0f);
        this.bottom = this.centerY - ((this.height * scale) / 2.0f);
        this.top = this.centerY + ((this.height * scale) / 2.0f);
        // Reapplies the stored padding to the freshly computed edges, so the padding is counted
        // once per recompute.
        setPadding(this.paddingX, this.paddingY);
    }

    public boolean containsPoint(float x, float y) {
        // The comparisons are strict, so a point exactly on an edge counts as outside.
        return x > this.left && x < this.right && y > this.bottom && y < this.top;
    }

    /**
     * Grows the current edges instead of recomputing them, so a second direct call adds its
     * padding on top of the first until updateBounds runs again.
     */
    public void setPadding(float padX, float padY) {
        this.paddingX = padX;
        this.paddingY = padY;
        this.left -= padX;
        this.right += padX;
        this.bottom -= padY;
        this.top += padY;
    }

    /**
     * Any exception thrown while disposing, including one from a null array, is ignored and ends
     * the loop; the array reference is cleared in every case.
     */
    public void deallocate() {
        try {
            for (int i = 0; i < this.bitmaps.length; i++) {
                this.bitmaps[i].dispose();
            }
        } catch (Exception e) {
        }
        this.bitmaps = null;
    }

    public float getTop() {
        return this.top;
    }

    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.right;
    }

    public float getBottom() {
        return this.bottom;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public void update() {
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {

        if (visible) {
            float scaleW;
            float scaleH;
            switch (this.type) {
                case 0:
                    return;
                case 1:
                case 2:
                default:
                    // The frame's lower-left corner is set half the bitmap size from the center,
                    // and the frame is rotated and scaled about its own center, so the object's
                    // width, height and padding play no part.
                    Bitmap.drawBitmapTransformed(polygonSpriteBatch, this.bitmaps[this.frameIndex], this.centerX - (this.bitmaps[this.frameIndex].getWidth() / 2.0f),
                            this.centerY - (this.bitmaps[this.frameIndex].getHeight() / 2.0f), this.bitmaps[this.frameIndex].getWidth() / 2.0f, this.bitmaps[this.frameIndex].getHeight() / 2.0f,
                            this.rotation, this.scale, this.scale);
                    return;
                case 3:
                    scaleW = Bitmap.font.getTextWidth(this.text);
                    scaleH = Bitmap.font.getLineHeight();
                    // Fills a white rectangle of the unscaled width and height from the
                    // bottom-left edge and outlines it with four one-pixel red lines; the red text
                    // is then centered using the font's measured width and line height.
                    Bitmap.drawFilledRect(polygonSpriteBatch, this.left, this.bottom, this.width, this.height, 255, 255, 255, 255);
                    Bitmap.drawLine(polygonSpriteBatch, this.left, this.bottom, this.right, this.bottom, 1, 255, 0, 0, 255);
                    Bitmap.drawLine(polygonSpriteBatch, this.right, this.bottom, this.right, this.top, 1, 255, 0, 0, 255);
                    Bitmap.drawLine(polygonSpriteBatch, this.left, this.bottom, this.left, this.top, 1, 255, 0, 0, 255);
                    Bitmap.drawLine(polygonSpriteBatch, this.left, this.top, this.right, this.top, 1, 255, 0, 0, 255);
                    Bitmap.drawTextColored(polygonSpriteBatch, this.text, ((int) (this.centerX - (scaleW / 2.0f))), ((int) (this.centerY - (scaleH / 2.0f))), 255, 0, 0, 255);
                    return;
            }
        }
    }

    public void setPosition(float pX, float pY) {
        this.centerX = pX;
        this.centerY = pY;
        // The edges follow the current scale, so a scale set earlier is kept when the object
        // moves.
        updateBounds(this.scale);
    }

    public void setRotation(float rot) {
        this.rotation = rot;
    }

    public void setScale(float scaleFactor) {
        this.scale = scaleFactor;
        updateBounds(scaleFactor);
    }

    /**
     * Sets only the horizontal extent: width and both side edges become scale times the given
     * width, truncated, around centerX, while top and bottom keep their values. Example: scale 2,
     * width 30 and centerX 50 give width 60, left 20 and right 80.
     */
    public void setText(String text, float width) {
        this.text = text;
        this.width = ((int) (this.scale * width));
        this.left = ((int) (this.centerX - ((this.scale * width) / 2.0f)));
        this.right = ((int) (this.centerX + ((this.scale * width) / 2.0f)));
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + this.objectId;
    }
}
