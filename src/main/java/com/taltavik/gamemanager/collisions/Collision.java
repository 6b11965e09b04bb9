/*
 * Base type for collision shapes. It holds the shape's layer and debug colour, one back-reference
 * per shape kind, an id and shared teardown. Subclasses supply geometry queries, bounds refresh,
 * segment intersection and overlap tests. CollisionManager decides by layer whether two shapes are
 * tested at all, so use setLayer or setLayerName to keep layer and layerColor in step.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

public abstract class Collision {

    /**
     * A shape sets the field of its own kind to itself, as CollisionAABB does with aabb, and
     * collidesWith picks a test by which field is non-null.
     */
    public CollisionAABB aabb;
    public CollisionSpine spine;
    public CollisionPoly poly;
    public CollisionSpineAABB spineAabb;

    public String name;
    public int layer;

    public void setLayer(int layer) {
        this.layer = layer;
        layerColor = CollisionManager.getLayerColor(layer);
    }
    public void setLayerName(String strLayer) {
        this.layer = CollisionManager.getLayerIndex(strLayer);
        layerColor = CollisionManager.getLayerColor(this.layer);
    }
    public int getLayer() {
        return this.layer;
    }

    /**
     * This runs at construction and sets both layer and colour from defaultLayer. If that layer is
     * not yet registered, getLayerIndex falls back to 0 and getLayerColor to black.
     */
    public Color layerColor = CollisionManager.getLayerColor(layer =CollisionManager.getLayerIndex("defaultLayer"));

    public abstract boolean containsPoint(float x, float y);

    public abstract float[] getXRange(float y);

    public abstract float[] getYRange(float x);

    public abstract float getMinX();

    public abstract float getMinY();

    public abstract float getMaxX();

    public abstract float getMaxY();

    public abstract float getWidth();

    public abstract float getHeight();

    public abstract void updateBounds();

    public abstract ArrayList getIntersections(Point from, Point to);

    public abstract boolean collidesWith(Collision other);

    public abstract void debugRender(PolygonSpriteBatch batch, Point cameraPos);

    public static int idCounter = 1;

    public boolean disposing = false;
    public int collisionId;

    // Empty; a call only makes sure the class is loaded
    public static void initialize() {

    }

    /** Restarts the id counter, the only static state of the shapes. */
    public static void deallocateStatic() {
        idCounter = 1;
    }


    public void dispose()
    {
        if(disposing)return;
        // This flag, with the matching flags in subclasses, stops re-entry. For a CollisionAABB,
        // aabb is the object itself, so aabb.dispose() below returns early instead of looping.
        disposing = true;
        layerColor = null;
        if(aabb != null)
        {
            aabb.dispose();
        }
        aabb = null;
        if(spine != null)
        {
            spine.dispose();
        }
        spine = null;

        if(spineAabb != null)
        {
            spineAabb.dispose();
        }

        spineAabb = null;

        if(poly != null)
        {
            poly.dispose();
        }
        poly = null;
        disposing = false;
    }

    /**
     * Drops references only and, unlike dispose, calls nothing on the parts.
     */
    public void deallocate() {
        aabb = null;
        spine = null;
        spineAabb = null;
        poly = null;
        name = null;
    }

}
