/*
 * Turns a Spine skeleton's bounding-box attachments into a collision shape, with a SkeletonBounds
 * holding their world-space polygons and the outer box around them all. Point queries test that
 * outer box first and then the polygons. Range and ray queries walk each polygon edge, joining the
 * last vertex back to the first. Tests against polygon or spine-aabb shapes are handed to that
 * other shape; all other tests run through the static helpers polygonHits and segmentHits, which
 * CollisionSpineAABB's boxes also use. getIntersections refills one list owned by the instance, so
 * read its result before the next call.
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
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Collision made of the world-space polygons of a Spine skeleton's bounding-box attachments. The
 * polygons follow the skeleton's pose only when updateBounds runs, so call it after the skeleton
 * moves. Polygon vertices are x, y pairs.
 */
public class CollisionSpine extends Collision {
    public Skeleton skeleton;
    public SkeletonBounds bounds;
    public Point edgeStart, edgeEnd;
    public ArrayList intersectionPoints;
    public boolean disposing2 = false;

    public CollisionSpine(Skeleton skeleton) {
        // Takes the next id from the shared counter and then advances it, so each new shape gets
        // its own collisionId.
        this.collisionId = idCounter;
        idCounter++;
        this.skeleton = skeleton;
        // Marks this shape as a spine shape so other shapes' collidesWith can recognise it.
        super.spine = this;
        bounds = new SkeletonBounds();
        edgeStart = new Point();
        edgeEnd = new Point();
        intersectionPoints = new ArrayList();
        // Builds the polygons at once so the shape can be queried before any later update.
        updateBounds();
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    @Override
    public void updateBounds() {
        // The true argument makes SkeletonBounds also compute the outer box that aabbContainsPoint
        // and the getMin/getMax methods read.
        bounds.update(skeleton, true);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The cheap outer-box test runs first; the polygon test returns the first attachment
        // holding the point, or null.
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    /**
     * Name of the first bounding box that holds the point, or "" when none does, so callers can
     * compare the result without a null check.
     */
    public String getBoundingBoxNameAt(float x, float y) {
        // A point outside the outer box cannot be inside any polygon, so the polygon scan is
        // skipped.
        if (!bounds.aabbContainsPoint(x, y)) return "";
        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        return box == null ? "" : box.getName();
    }

    /** Adds every bounding box that holds the point to hits. */
    public void getCollidedAttachments(float x, float y, ArrayList hits) {
        if (!bounds.aabbContainsPoint(x, y)) return;
        Array<BoundingBoxAttachment> boxes = bounds.getBoundingBoxes();
        Array<FloatArray> polygons = bounds.getPolygons();
        // getBoundingBoxes and getPolygons line up by index, so polygon i belongs to box i; unlike
        // getBoundingBoxNameAt, every box holding the point is added, and hits is not cleared
        // first.
        for (int i = 0; i < polygons.size; i++) {
            if (bounds.containsPoint(polygons.get(i), x, y)) {
                hits.add(boxes.get(i));
            }
        }
    }

    @Override
    public float[] getXRange(float y) {
        return crossings(bounds.getPolygons(), y, true);
    }

    /**
     * Every y at which a polygon edge crosses the vertical line at x, or null when none does; a
     * lift with several surfaces gives one value per crossed edge.
     */
    @Override
    public float[] getYRange(float x) {
        return crossings(bounds.getPolygons(), x, false);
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
        // Cleared here, so points from the previous ray are dropped even if a caller still holds
        // the list.
        intersectionPoints.clear();
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            // edgeStart and edgeEnd are reused as scratch points for every edge, so no Points are
            // allocated per edge.
            addIntersections(polygons.get(i), from, to, edgeStart, edgeEnd, intersectionPoints);
        }
        return intersectionPoints;
    }

    @Override
    public boolean collidesWith(Collision other) {
        if (other.poly != null) {
            // CollisionPoly tests spine polygons itself.
            return other.collidesWith(this);
        }
        // A spine-aabb shape tests its own boxes, which also fills its collisionList.
        if (other.spineAabb != null) {
            return other.collidesWith(this);
        }
        // Only spine and aabb shapes are tested here; any other kind counts as no hit.
        if (other.spine == null && other.aabb == null) return false;
        // If the outer boxes do not overlap there can be no hit, so no edge work is done; boxes
        // that only touch still count as overlapping.
        if (getMinX() > other.getMaxX() || getMaxX() < other.getMinX() || getMinY() > other.getMaxY() || getMaxY() < other.getMinY()) {
            return false;
        }
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            // Stops at the first polygon that hits.
            if (polygonHits(polygons.get(i), other)) return true;
        }
        return false;
    }

    @Override
    public void debugRender(PolygonSpriteBatch batch, Point cameraPos) {
        if (Debug.collisionsAndPaths) {
            Array<FloatArray> polygons = bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                FloatArray p = polygons.get(i);
                // Colour channels go from the 0..1 range to 0..255, the vertex count is half the
                // float count, and the negated camera position shifts world coordinates to the
                // screen.
                Bitmap.drawPolygonOutline(batch, p.items, (int) CameraController.zoomStep, p.size / 2, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -cameraPos.x, -cameraPos.y);
            }
        }
    }

    @Override
    public void dispose() {
        // Stops a nested call made while this dispose runs; the flag is cleared at the end, so a
        // later call runs again.
        if (disposing2) return;
        disposing2 = true;
        skeleton = null;
        bounds = null;
        edgeStart = null;
        edgeEnd = null;
        if (intersectionPoints != null) intersectionPoints.clear();
        intersectionPoints = null;
        super.dispose();
        disposing2 = false;
    }

    /**
     * Polygon (x, y pairs in world space) against any shape: an edge of the polygon crossing the
     * other shape, a polygon vertex inside it, or the other shape's centre inside the polygon.
     */
    public static boolean polygonHits(FloatArray p, Collision other) {
        // Fewer than six floats means fewer than three vertices, which enclose no area.
        if (p.size < 6) return false;
        // Catches a polygon lying wholly inside the other shape, where no edge crosses its
        // outline.
        if (other.containsPoint(p.get(0), p.get(1))) return true;
        for (int k = 0; k < p.size; k += 2) {
            float ax = p.get(k), ay = p.get(k + 1);
            // The modulo wraps the last vertex to the first, closing the polygon: with 8 floats, k
            // = 6 pairs (6, 7) with (0, 1).
            float bx = p.get((k + 2) % p.size), by = p.get((k + 3) % p.size);
            if (segmentHits(other, ax, ay, bx, by)) return true;
        }
        // Catches the other shape lying wholly inside the polygon, using the centre of its outer
        // box as the test point.
        float cx = (other.getMinX() + other.getMaxX()) / 2;
        float cy = (other.getMinY() + other.getMaxY()) / 2;
        return Intersector.isPointInPolygon(p.items, 0, p.size, cx, cy);
    }

    /** Whether the segment a-b crosses an edge of the other shape. */
    public static boolean segmentHits(Collision other, float ax, float ay, float bx, float by) {
        // The box is tested as four sides going round from its (minX, minY) corner.
        if (other.aabb != null) {
            float x0 = other.aabb.minX, y0 = other.aabb.minY, x1 = other.aabb.maxX, y1 = other.aabb.maxY;
            return Intersector.intersectSegments(ax, ay, bx, by, x0, y0, x1, y0, null) || Intersector.intersectSegments(ax, ay, bx, by, x1, y0, x1, y1, null)
                    || Intersector.intersectSegments(ax, ay, bx, by, x1, y1, x0, y1, null) || Intersector.intersectSegments(ax, ay, bx, by, x0, y1, x0, y0, null);
        }
        if (other.poly != null) {
            return other.poly.intersectsSegment(ax, ay, bx, by);
        }
        if (other.spine != null) {
            // The outer-box test skips the per-polygon scan when the segment misses the whole
            // skeleton.
            return other.spine.bounds.aabbIntersectsSegment(ax, ay, bx, by) && other.spine.bounds.intersectsSegment(ax, ay, bx, by) != null;
        }
        if (other.spineAabb != null) {
            for (int i = 0; i < other.spineAabb.boxes.count(); i++) {
                CollisionSpineAABB.Box box = (CollisionSpineAABB.Box) other.spineAabb.boxes.get(i);
                // Boxes whose attachment is hidden in the current pose are skipped.
                if (box.active && other.spineAabb.bounds.intersectsSegment(box.polygon, ax, ay, bx, by)) return true;
            }
        }
        return false;
    }

    /** Adds to out where the segment from-to crosses the edges of polygon p; a and b are scratch points. */
    public static void addIntersections(FloatArray p, Point from, Point to, Point a, Point b, ArrayList out) {
        for (int k = 0; k < p.size; k += 2) {
            // a and b are overwritten for each edge, so what they hold afterwards is just the last
            // edge.
            a.setXY(p.get(k), p.get(k + 1));
            b.setXY(p.get((k + 2) % p.size), p.get((k + 3) % p.size));
            Point hit = Utility.segmentIntersectionPoints(a, b, from, to);
            // A null result adds nothing.
            if (hit != null) out.add(hit);
        }
    }

    /**
     * Where the polygon edges cross the line y = value (horizontal, giving x values) or
     * x = value (vertical, giving y values); null when nothing crosses.
     */
    public static float[] crossings(Array<FloatArray> polygons, float value, boolean horizontal) {
        FloatArray out = new FloatArray();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray p = polygons.get(i);
            for (int k = 0; k < p.size; k += 2) {
                float ax = p.get(k), ay = p.get(k + 1);
                float bx = p.get((k + 2) % p.size), by = p.get((k + 3) % p.size);
                float a = horizontal ? ay : ax, b = horizontal ? by : bx;
                // This half-open test counts a vertex lying exactly on the line once, for only one
                // of its two edges. It also skips edges parallel to the line, so b - a below is
                // never zero.
                if ((a <= value && b > value) || (b <= value && a > value)) {
                    // Example: edge (0, 0) to (4, 2) against y = 1 gives a = 0, b = 2, t = 0.5 and
                    // x = 0 + 0.5 * 4 = 2.
                    float t = (value - a) / (b - a);
                    out.add(horizontal ? ax + t * (bx - ax) : ay + t * (by - ay));
                }
            }
        }
        // Values come out in edge order, not sorted.
        return out.size == 0 ? null : out.toArray();
    }
}
