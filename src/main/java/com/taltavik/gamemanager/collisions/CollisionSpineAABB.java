/*
 * Keeps one Box per Spine bounding-box attachment so callers can learn which parts of the skeleton
 * touched something, not only whether it did. updateBounds refreshes the SkeletonBounds and
 * switches every box off. It then switches on and reshapes only the boxes whose attachment is
 * present, and those boxes hold the polygon arrays of that SkeletonBounds rather than copies.
 * Queries test the outer box of all attachments first and then go box by box, and each Box reuses
 * CollisionSpine's static helpers for its edge work. Run updateBounds after the skeleton moves and
 * before querying.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Spine collision tested box by box: the bounding box around all of the skeleton's bounding-box
 * attachments is checked first, then each attachment's polygon on its own. Every attachment keeps
 * one Box, found by index or by attachment name; the indices stay fixed once handed out, and a
 * box whose attachment is hidden in the current pose takes part in nothing. When box names are
 * given, only those attachments are used, with the indices of their order there. collidesWith
 * leaves in collisionList the boxes that touched the other shape in that test.
 */
public class CollisionSpineAABB extends Collision {
    public Skeleton skeleton;
    /** The object to which this collision belongs */
    public GameObject gameObject;
    public SkeletonBounds bounds;
    /** One Box per bounding-box attachment, in the order they were first seen. */
    public ArrayList boxes;
    /** Boxes that touched the other shape in the last collidesWith. */
    public ArrayList collisionList;
    public Point edgeStart, edgeEnd;
    public ArrayList intersectionPoints;
    public boolean disposing3 = false;
    /** Set when the constructor was given box names: attachments not named there are left out. */
    public boolean namedBoxesOnly;

    /**
     * One bounding-box attachment of the skeleton, as a polygon in world space.
     */
    public static class Box extends Collision {
        public CollisionSpineAABB owner;
        public FloatArray polygon = new FloatArray();
        /**
         * False when the attachment is absent from the current pose; every query on the box then
         * reports no hit.
         */
        public boolean active;
        /**
         * The box's own outer bounds, recomputed by updateBounds from polygon.
         */
        public float minX, minY, maxX, maxY;

        public Box(CollisionSpineAABB owner, String name) {
            this.collisionId = idCounter;
            idCounter++;
            this.owner = owner;
            this.name = name;
            // Layer and colour are copied from the owner when the box is made; later changes reach
            // boxes through the owner's setLayer and setLayerName.
            this.layer = owner.layer;
            this.layerColor = owner.layerColor;
        }

        @Override
        public void updateBounds() {
            // An empty polygon gives a zero-size box at the origin instead of reading past the
            // array.
            if (polygon.size == 0) {
                minX = minY = maxX = maxY = 0;
                return;
            }
            // Starting from the first vertex means min and max need no starting sentinels:
            // vertices (1, 5), (3, 2), (2, 7) give x 1..3 and y 2..7.
            minX = maxX = polygon.get(0);
            minY = maxY = polygon.get(1);
            for (int k = 2; k < polygon.size; k += 2) {
                minX = Math.min(minX, polygon.get(k));
                maxX = Math.max(maxX, polygon.get(k));
                minY = Math.min(minY, polygon.get(k + 1));
                maxY = Math.max(maxY, polygon.get(k + 1));
            }
        }

        @Override
        public boolean containsPoint(float x, float y) {
            // Checks run cheapest first: the active flag, then the box, then the point-in-polygon
            // scan.
            return active && x >= minX && x <= maxX && y >= minY && y <= maxY && Intersector.isPointInPolygon(polygon.items, 0, polygon.size, x, y);
        }

        @Override
        public float[] getXRange(float y) {
            return CollisionSpine.crossings(single(), y, true);
        }

        @Override
        public float[] getYRange(float x) {
            return CollisionSpine.crossings(single(), x, false);
        }

        public final Array<FloatArray> single() {
            Array<FloatArray> a = new Array<FloatArray>(1);
            // An inactive box gives an empty list, so crossings returns null for it.
            if (active) a.add(polygon);
            return a;
        }

        @Override
        public float getMinX() {
            return minX;
        }

        @Override
        public float getMinY() {
            return minY;
        }

        @Override
        public float getMaxX() {
            return maxX;
        }

        @Override
        public float getMaxY() {
            return maxY;
        }

        @Override
        public float getWidth() {
            return maxX - minX;
        }

        @Override
        public float getHeight() {
            return maxY - minY;
        }

        @Override
        public ArrayList getIntersections(Point from, Point to) {
            ArrayList points = new ArrayList();
            // Unlike the owner, this makes a fresh list and fresh scratch points on each call, so
            // earlier results stay valid.
            if (active) CollisionSpine.addIntersections(polygon, from, to, new Point(), new Point(), points);
            return points;
        }

        @Override
        public boolean collidesWith(Collision other) {
            if (!active) return false;
            // The box's own bounds rule out distant shapes before the edge tests in polygonHits.
            if (minX > other.getMaxX() || maxX < other.getMinX() || minY > other.getMaxY() || maxY < other.getMinY()) {
                return false;
            }
            return CollisionSpine.polygonHits(polygon, other);
        }

        @Override
        public void debugRender(PolygonSpriteBatch batch, Point cameraPos) {
            if (Debug.collisionsAndPaths && active) {
                Bitmap.drawPolygonOutline(batch, polygon.items, (int) CameraController.zoomStep, polygon.size / 2, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -cameraPos.x, -cameraPos.y);
            }
        }

        @Override
        public void dispose() {
            owner = null;
            polygon = null;
            // Cleared so that a disposed box reports no hits.
            active = false;
            super.dispose();
        }
    }

    public CollisionSpineAABB(Skeleton skeleton, GameObject gameObject, String... boxNames) {
        this.collisionId = idCounter;
        idCounter++;
        this.skeleton = skeleton;
        this.gameObject = gameObject;
        // Marks this shape as a spine-aabb shape so other shapes' collidesWith hand it the test.
        super.spineAabb = this;
        bounds = new SkeletonBounds();
        boxes = new ArrayList();
        collisionList = new ArrayList();
        edgeStart = new Point();
        edgeEnd = new Point();
        intersectionPoints = new ArrayList();
        // If any name is given, only the named attachments are used; updateBounds ignores the
        // rest.
        namedBoxesOnly = boxNames.length > 0;
        // Boxes made here take indices 0, 1, ... in the order of the names, before the skeleton is
        // read, so those indices do not depend on the order of the attachments.
        for (int i = 0; i < boxNames.length; i++) {
            boxes.add(new Box(this, boxNames[i]));
        }
        // Fills the polygons at once so the shape can be queried straight after construction.
        updateBounds();
    }

    /**
     * Recomputes the polygons from the skeleton's current pose and hands each to the box of its
     * attachment, creating a box the first time an attachment is seen.
     */
    @Override
    public void updateBounds() {
        // The true argument makes SkeletonBounds also compute the outer box that getMinX and the
        // other bound getters read.
        bounds.update(skeleton, true);
        // Every box is switched off first, so an attachment absent from this pose stays inactive
        // until it appears again.
        for (int i = 0; i < boxes.count(); i++) {
            ((Box) boxes.get(i)).active = false;
        }
        Array<BoundingBoxAttachment> attachments = bounds.getBoundingBoxes();
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            // SkeletonBounds keeps attachments and polygons in matching order, so attachment i
            // owns polygon i.
            String boxName = attachments.get(i).getName();
            Box box = getBoundingBox(boxName);
            if (box == null) {
                // Without names, a new attachment gets the next free index; with names,
                // attachments not in the list are dropped.
                if (namedBoxesOnly) continue;
                box = new Box(this, boxName);
                boxes.add(box);
            }
            // The box holds the array from bounds itself, so it is shared, not copied.
            box.polygon = polygons.get(i);
            box.active = true;
            // Recomputes the box's own bounds from its new polygon.
            box.updateBounds();
        }
    }

    public Box getBox(int index) {
        // Out-of-range indices, negative ones included, give null instead of throwing.
        if (index < 0 || index >= boxes.count()) return null;
        return (Box) boxes.get(index);
    }

    /** Index of the box of the named attachment, or -1 when the skeleton has not shown it. */
    public int getIndex(String boxName) {
        for (int i = 0; i < boxes.count(); i++) {
            // Linear search by name; the first match wins.
            if (((Box) boxes.get(i)).name.equals(boxName)) return i;
        }
        return -1;
    }

    public Box getBoundingBox(String boxName) {
        int i = getIndex(boxName);
        return i == -1 ? null : (Box) boxes.get(i);
    }

    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        // Passes the new layer on to each box, since boxes copy the owner's layer only when they
        // are made.
        for (int i = 0; i < boxes.count(); i++) {
            ((Box) boxes.get(i)).setLayer(layer);
        }
    }

    @Override
    public void setLayerName(String strLayer) {
        super.setLayerName(strLayer);
        // The boxes get the numeric layer field as it stands after the superclass call.
        for (int i = 0; i < boxes.count(); i++) {
            ((Box) boxes.get(i)).setLayer(layer);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Outside the outer box of all attachments, no box can hold the point.
        if (!bounds.aabbContainsPoint(x, y)) return false;
        for (int i = 0; i < boxes.count(); i++) {
            // Inactive boxes answer false on their own, so they need no check here.
            if (((Box) boxes.get(i)).containsPoint(x, y)) return true;
        }
        return false;
    }

    @Override
    public float[] getXRange(float y) {
        return CollisionSpine.crossings(activePolygons(), y, true);
    }

    @Override
    public float[] getYRange(float x) {
        return CollisionSpine.crossings(activePolygons(), x, false);
    }

    /** Polygons of the boxes that take part in the current pose. */
    private Array<FloatArray> activePolygons() {
        // Builds a new array on each call, sized for every box, and leaves out inactive boxes.
        Array<FloatArray> a = new Array<FloatArray>(boxes.count());
        for (int i = 0; i < boxes.count(); i++) {
            Box box = (Box) boxes.get(i);
            if (box.active) a.add(box.polygon);
        }
        return a;
    }

    @Override
    public float getMinX() {
        return bounds.getMinX();
    }

    @Override
    public float getMinY() {
        return bounds.getMinY();
    }

    @Override
    public float getMaxX() {
        return bounds.getMaxX();
    }

    @Override
    public float getMaxY() {
        return bounds.getMaxY();
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    /**
     * Returns the shared intersectionPoints list, which is cleared on the next call.
     */
    @Override
    public ArrayList getIntersections(Point from, Point to) {
        intersectionPoints.clear();
        // Only active boxes are walked; edgeStart and edgeEnd serve as scratch points for every
        // edge.
        Array<FloatArray> polygons = activePolygons();
        for (int i = 0; i < polygons.size; i++) {
            CollisionSpine.addIntersections(polygons.get(i), from, to, edgeStart, edgeEnd, intersectionPoints);
        }
        return intersectionPoints;
    }

    /**
     * The outer box is tested first; then every box that touches the other shape goes into
     * collisionList, which is emptied at the start of each test.
     */
    @Override
    public boolean collidesWith(Collision other) {
        // Cleared before the early return, so a miss never leaves boxes from an earlier test in
        // the list.
        collisionList.clear();
        if (getMinX() > other.getMaxX() || getMaxX() < other.getMinX() || getMinY() > other.getMaxY() || getMaxY() < other.getMinY()) {
            return false;
        }
        // Every box is tested without stopping early, so collisionList ends up holding every box
        // that touches, not just the first.
        for (int i = 0; i < boxes.count(); i++) {
            Box box = (Box) boxes.get(i);
            if (box.collidesWith(other)) {
                collisionList.add(box);
            }
        }
        return collisionList.count() > 0;
    }

    @Override
    public void debugRender(PolygonSpriteBatch batch, Point cameraPos) {
        // Each box checks the debug flag and its own active state itself.
        for (int i = 0; i < boxes.count(); i++) {
            ((Box) boxes.get(i)).debugRender(batch, cameraPos);
        }
    }

    @Override
    public void dispose() {
        // Stops a nested call made while this dispose runs; the flag is cleared at the end, so a
        // later call runs again.
        if (disposing3) return;
        disposing3 = true;
        skeleton = null;
        gameObject = null;
        bounds = null;
        if (boxes != null) {
            // Each box is disposed before the list is dropped, which also clears its polygon
            // reference.
            for (int i = 0; i < boxes.count(); i++) {
                ((Box) boxes.get(i)).dispose();
            }
            boxes.clear();
        }
        boxes = null;
        if (collisionList != null) collisionList.clear();
        collisionList = null;
        edgeStart = null;
        edgeEnd = null;
        intersectionPoints = null;
        super.dispose();
        disposing3 = false;
    }
}
