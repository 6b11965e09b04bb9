/*
 * Holds one textured polygon: a flat float array of vertex data, a bitmap and the triangle indices
 * into that data. The two setters write x, y pairs into the array at a caller-given offset.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class PolygonFace {
    public float[] vertices;

    public Bitmap texture;

    public boolean dirty = false;

    public PolygonFace() {
    }

    /**
     * Writes x and y at index and index+1.
     */
    public void setFirstPoint(int index, float x, float y) {
        vertices[index] = x;
        vertices[index + 1] = y;
    }

    /**
     * Writes at index+3 and index+4, so for index 0 the first point is in slots 0 and 1 and the
     * second is in slots 3 and 4.
     */
    public void setSecondPoint(int index, float x, float y) {
        vertices[index + 3] = x;
        vertices[index + 4] = y;
    }

    /**
     * The indexTriangle argument is stored as triangleIndices, which every face draws with.
     */
    public PolygonFace(float[] allTogetherNow, short[] indexTriangle, Bitmap texture) {
        this.vertices = allTogetherNow;
        this.triangleIndices = indexTriangle;

        this.texture = texture;
    }

    /**
     * Default of a single triangle; the no-argument constructor keeps it.
     */
    public short[] triangleIndices = {0, 1, 2};
}
