/*
 * Keeps two views of one axis-aligned rectangle: the unscaled x, y, width and height, and the
 * scaled edges cached from them. Every setter ends in refresh, so the edges stay in step; scale
 * changes only the edges, while scale() resizes the rectangle itself.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * World rectangle given by its top-left corner (x, y) and its size, with y growing downward, so
 * top is above bottom on screen and top < bottom in value. A scale grows or shrinks the edges
 * (left, top, right, bottom) about the centre while x, y, width and height keep the unscaled
 * rectangle; refresh recomputes the edges after the public fields are written directly.
 */
public class Rect {
    public float x, y, width, height;
    public float scaleX = 1.0f, scaleY = 1.0f;
    public float left, top, right, bottom;
    /** Tag that callers test for special rects, such as 1001 for the map's paint rect. */
    public int id;

    public Rect() {
        this(0, 0, 0, 0);
    }

    /**
     * The field initialisers run first, so the scale is already 1 when set computes the edges,
     * which then match the unscaled rectangle.
     */
    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    /** Sets position and size and keeps the current scale. */
    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        refresh();
    }

    /** Copies position, size, scale and edges of other; the id stays. */
    public void copyFrom(Rect other) {
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        refresh();
    }

    public Rect clone() {
        Rect r = new Rect();
        r.copyFrom(this);
        // Unlike copyFrom, clone also carries over the id.
        r.id = id;
        return r;
    }

    /** Recomputes the scaled edges about the centre of the unscaled rectangle. */
    public void refresh() {
        // Example: x 10, y 20, width 100, height 40, scale 0.5 gives centre (60, 40), edges left
        // 35, right 85, top 30, bottom 50.
        float cx = x + width / 2;
        float cy = y + height / 2;
        // A negative scale puts left to the right of right, so contains then rejects every point.
        float halfW = width * scaleX / 2;
        float halfH = height * scaleY / 2;
        left = cx - halfW;
        right = cx + halfW;
        top = cy - halfH;
        bottom = cy + halfH;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * The edges are scaled about the centre, so this equals x + width / 2 at any scale.
     */
    public float getCenterX() {
        return (left + right) / 2;
    }

    public float getCenterY() {
        return (top + bottom) / 2;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Each setter changes one input and then recomputes all four edges with the current scale.
     */
    public void setX(float x) {
        this.x = x;
        refresh();
    }

    public void setY(float y) {
        this.y = y;
        refresh();
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        refresh();
    }

    public void setWidth(float width) {
        this.width = width;
        refresh();
    }

    public void setHeight(float height) {
        this.height = height;
        refresh();
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Scale of the edges relative to the unscaled rectangle; 1 makes them match it. */
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        refresh();
    }

    public void setUniformScale(float scale) {
        setScale(scale, scale);
    }

    /** Resizes the unscaled rectangle by factor about its centre. */
    public void scale(float factor) {
        // Example: factor 2 on x 10, width 100 gives width 200 and x -40, so the centre stays at
        // 60; unlike setScale, the size itself changes.
        float cx = x + width / 2;
        float cy = y + height / 2;
        width *= factor;
        height *= factor;
        x = cx - width / 2;
        y = cy - height / 2;
        refresh();
    }

    /** Strict test against the scaled edges; a point on an edge is outside. */
    public boolean contains(Point p) {
        // A rectangle with zero width or height contains no point.
        return p.x > left && p.x < right && p.y > top && p.y < bottom;
    }

    /** Outline of the scaled edges and its label, drawn relative to offset. */
    public void drawDebugRect(PolygonSpriteBatch batch, String label, Point offset, int r, int g, int b, int a, float lineWidth) {
        // Subtracting offset turns world coordinates into screen coordinates; the line width is
        // truncated to whole pixels.
        Bitmap.drawRect(batch, left - offset.x, top - offset.y, right - left, bottom - top, r, g, b, a, (int) lineWidth);
        // The label is inset by 5 pixels from the top-left edge.
        Bitmap.drawString(batch, label, left - offset.x + 5, top - offset.y + 5);
    }

    public void dispose() {
        // Resets to an empty rectangle at scale 1 with id 0, so the object can be set again and
        // reused.
        x = y = width = height = 0;
        left = top = right = bottom = 0;
        scaleX = scaleY = 1.0f;
        id = 0;
    }

    public String toString() {
        // Prints the scaled edges rather than x, y, width and height.
        return "Rect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
