/*
 * Keeps a libGDX SkeletonBounds filled from the bounding-box attachments of the SkeletonRI's
 * runtime skeleton and answers point and edge queries from it. The constructor runs update once,
 * so queries work straight away, and every later query reads the polygons and box stored by the
 * most recent update. draw outlines those stored polygons, and deallocate drops both references,
 * after which any further call fails on null.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_3_5_51.SpineSkeleton;

/**
 * Hit shapes of a skeleton: its bounding-box attachments, placed as the skeleton is posed.
 * update must run after the skeleton moves. Edges follow the views' y-down coordinates, so top is
 * the smallest y.
 */
public class CollisionSpineRI {
    public SkeletonRI skeleton;
    public SkeletonBounds bounds = new SkeletonBounds();

    public CollisionSpineRI(SkeletonRI skeleton) {
        this.skeleton = skeleton;
        update();
    }

    public final Skeleton getSkeleton() {
        // Checks versions in a fixed order and returns the first non-null skeleton; skeleton3895
        // is returned when none of the other three is set.
        if (skeleton.skeleton41 != null) {
            return skeleton.skeleton41;
        } else if (skeleton.skeleton351 != null) {
            return skeleton.skeleton351;
        } else if (skeleton.skeleton321 != null) {
            return skeleton.skeleton321;
        }
        return skeleton.skeleton3895;
    }

    public void update() {
        // The true argument makes SkeletonBounds also recompute its min and max corners, which the
        // four edge getters and aabbContainsPoint read.
        bounds.update(getSkeleton(), true);
    }

    /** The name of the bounding box at (x, y), or "" when there is none. */
    public String getCollisionName(float x, float y) {
        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        return box == null ? "" : box.getName();
    }

    public boolean isInside(int x, int y) {
        // The box test runs first as a cheap reject, so only points inside the combined bounds
        // reach the per-polygon test.
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    public float getLeft() {
        return bounds.getMinX();
    }

    public float getRight() {
        return bounds.getMaxX();
    }

    public float getTop() {
        return bounds.getMinY();
    }

    public float getBottom() {
        return bounds.getMaxY();
    }

    /** Outlines the boxes, shifted by -offset, while skeleton debug drawing is on. */
    public void draw(PolygonSpriteBatch batch, Point offset) {
        if (!SpineSkeleton.debugDraw) {
            return;
        }
        for (int i = 0; i < bounds.getPolygons().size; i++) {
            FloatArray polygon = bounds.getPolygons().get(i);
            for (int v = 0; v < polygon.size; v += 2) {
                // Wraps the last vertex back to the first so each outline closes. With four
                // vertices (size 8), v = 6 gives next = 0.
                int next = (v + 2) % polygon.size;
                Bitmap.drawLine(batch, polygon.get(v) - offset.x, polygon.get(v + 1) - offset.y,
                        polygon.get(next) - offset.x, polygon.get(next + 1) - offset.y, 1, 255, 0, 0, 255);
            }
        }
    }

    public void deallocate() {
        bounds = null;
        skeleton = null;
    }
}
