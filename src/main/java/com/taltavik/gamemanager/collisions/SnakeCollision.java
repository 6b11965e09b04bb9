/*
 * Moves a chain of two-point segments along a path and rebuilds one collision polygon from them
 * every frame. reset() restores the start positions and the polygon, then clears pathWays so the
 * next update() calls initSegments(). initSegments() registers the polygon, gives each segment its
 * own PathWay and points each segment toward the path's current target vertex. update() then calls
 * updateSegment() once per segment, which advances both end points and writes rotated copies of
 * them into the polygon from both ends of its vertex list. Last, update() moves the polygon to the
 * entity position and recomputes its bounds.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;

public class SnakeCollision extends Entity{
    /**
     * Each entry holds one segment's two end points, relative to position; index i also fixes
     * which polygon vertices the segment writes, i and length - 1 - i.
     */
    public Point[][] segmentPoints;
    /**
     * One direction per segment. It must already have at least segmentPoints.length entries before
     * initSegments(), which fills it but does not create it.
     */
    public Point[] segmentVelocities;
    /**
     * Null means the segments are not set up yet, and update() uses that as its trigger to run
     * initSegments().
     */
    public PathWay[] pathWays;

    public CollisionPoly collisionPoly;

    public boolean collided;
    public float speed;
    public Entity owner;

    public Point startPosition;
    public Point[][] initialSegmentPoints;
    public CollisionPoly initialCollisionPoly;

    public Point targetPoint;
    public Point scratchPoint;
    public boolean deallocated;

    /**
     * Runs lazily from update() after each reset(); it takes the polygon out of the collision
     * manager and adds it back once, so it stays registered a single time.
     */
    public void initSegments() {
        PolygonMap.getInstance().removeCollisionPoly(collisionPoly);
        PolygonMap.getInstance().addCollisionPoly(collisionPoly);

        this.pathWay = owner.pathWay;
        if (pathWay == null){
            GameError.showError("Path is not found for SnakeCollision");
        }

        pathWays = new PathWay[segmentPoints.length];
        int i = 0;
        while (i < pathWays.length) {
            pathWays[i] = new PathWay(pathWay);
            Point midPoint = Utility.midpointOf(segmentPoints[i]);
            midPoint.x += position.x;
            midPoint.y += position.y;
            // The segment's world midpoint (local midpoint plus position) is aimed at the path's
            // current target vertex and normalized; this seeds the first getNextPoint call in
            // updateSegment.
            segmentVelocities[i] = Utility.normalizedVector(midPoint, new Point(pathWay.vertices[pathWay.toIndex][0], pathWay.vertices[pathWay.toIndex][1]));

            i++;
        }

        // every segment except the first moves with uniform vertex speeds
        i = 1;
        while (i < pathWays.length) {
            for (int j = 0; j < pathWay.vertexSpeeds.length; j++) {
                pathWays[i].vertexSpeeds[j] = 1.0f;
            }
            i++;
        }
    }

    public float getAngle(Point velocity){
        return -Utility.atan2Deg(-velocity.x, velocity.y);
    }

    /**
     * Rotates p in place about center with the standard 2D rotation and returns the same object,
     * so callers pass copies; e.g. p (2, 1), center (1, 1) and 90 degrees give (1, 2).
     */
    public Point rotatePoint(Point p, Point center, float angle_Deg){
        float sin_Angle = Utility.sinDeg(angle_Deg);
        float cos_Angle = Utility.cosDeg(angle_Deg);

        p.x -= center.x;
        p.y -= center.y;
        float newX = p.x * cos_Angle - p.y * sin_Angle;
        float newY = p.x * sin_Angle + p.y * cos_Angle;
        p.x = newX + center.x;
        p.y = newY + center.y;
        return p;
    }

    public final void updateSegment(int index, float deltaTime) {
        Point segMid = Utility.midpointOf(segmentPoints[index]);
        // targetPoint is reused scratch: it holds the segment's world midpoint from before this
        // frame's move and is handed to getNextPoint.
        targetPoint.setXY(segMid.x + position.x, segMid.y + position.y);

        // update() passes speed as deltaTime, and both the path step here and the move below
        // double it; e.g. speed 0.5 with velocity (1, 0) moves both points 1 unit right.
        segmentVelocities[index] = pathWays[index].getNextPoint(targetPoint, segmentVelocities[index], deltaTime * 2.0f, 0);
        segmentPoints[index][0].x += segmentVelocities[index].x * 2.0f * deltaTime;
        segmentPoints[index][0].y += segmentVelocities[index].y * 2.0f * deltaTime;
        segmentPoints[index][1].x += segmentVelocities[index].x * 2.0f * deltaTime;
        segmentPoints[index][1].y += segmentVelocities[index].y * 2.0f * deltaTime;

        // both ends of a segment fill the polygon's vertex list from opposite sides
        float theta = getAngle(segmentVelocities[index]);
        // The rotation is about segMid, the midpoint before this frame's move. Only the copies
        // written into the polygon are rotated, so segmentPoints keep their unrotated layout.
        collisionPoly.vertices[index] = rotatePoint(new Point(segmentPoints[index][0]), segMid, theta);
        collisionPoly.vertices[collisionPoly.vertices.length - index - 1] = rotatePoint(new Point(segmentPoints[index][1]), segMid, theta);

        // targetPoint was set to segMid plus position, so this offset is whatever shift
        // targetPoint has taken since then; zero leaves the points where the velocity step put
        // them.
        float xOffset = targetPoint.x - (segMid.x + position.x);
        float yOffset = targetPoint.y - (segMid.y + position.y);
        if (xOffset == 0.0f && yOffset == 0.0f) {
            return;
        }
        segmentPoints[index][0].x += xOffset;
        segmentPoints[index][0].y += yOffset;
        segmentPoints[index][1].x += xOffset;
        segmentPoints[index][1].y += yOffset;
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry while this call runs, because the owner's _deallocateClass is
        // called from inside it. It is cleared at the end, so a later call runs again and the null
        // checks skip fields already released.
        if (deallocated) {
            return;
        }
        deallocated = true;
        segmentPoints = null;
        segmentVelocities = null;
        pathWays = null;

        if (collisionPoly != null){
            collisionPoly.deallocate();
        }
        collisionPoly = null;

        // Deallocating this entity also deallocates the owner entity whose path it follows.
        if(owner != null){
            owner._deallocateClass();
        }
        owner = null;

        if(startPosition != null){
            startPosition.dispose();
        }
        startPosition = null;
        initialSegmentPoints = null;

        if(initialCollisionPoly != null){
            initialCollisionPoly.deallocate();
        }
        initialCollisionPoly = null;


        if(targetPoint != null){
            targetPoint.dispose();
        }
        targetPoint = null;

        if(scratchPoint != null){
            scratchPoint.dispose();
        }
        scratchPoint = null;

        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        // Draws only in debug mode, showing the polygon and the owner's path that initSegments
        // copied into pathWay.
        if (Debug.topLevelDebug){
            if (collisionPoly != null){
                collisionPoly.debugRender(polygonSpriteBatch, cameraOffset);
            }
            if (pathWay != null){
                pathWay.debugDraw(polygonSpriteBatch, cameraOffset);
            }
        }
    }

    @Override
    public void animationStateComplete(int trackEntry) {

    }

    @Override
    public void animationEvent(int trackEntry, float time, String event) {

    }

    @Override
    public void reset() {
        // Requires startPosition, initialSegmentPoints and initialCollisionPoly to be set, with no
        // more segments or vertices than the live arrays hold.
        super.reset();
        position.x = startPosition.x;
        position.y = startPosition.y;
        collided = false;
        int i = 0;
        while (i < segmentPoints.length) {
            segmentPoints[i][0].set(initialSegmentPoints[i][0]);
            segmentPoints[i][1].set(initialSegmentPoints[i][1]);
            i++;
        }
        System.arraycopy(initialCollisionPoly.position, 0, collisionPoly.position, 0, initialCollisionPoly.position.length);
        // arraycopy copies vertex references, so collisionPoly shares Point objects with
        // initialCollisionPoly. updateSegment replaces those entries with new Points instead of
        // moving them, which keeps the initial ones unchanged.
        System.arraycopy(initialCollisionPoly.vertices, 0, collisionPoly.vertices, 0, initialCollisionPoly.vertices.length);
        collisionPoly.calculateBounds();
        PolygonMap.getInstance().addCollisionPoly(collisionPoly);
        // Clearing pathWays makes the next update() rerun initSegments(), which reads the restored
        // positions to set the start directions.
        pathWays = null;
    }

    @Override
    public void update() {
        if (pathWays == null){
            initSegments();
        }

        for (int i = 0; i < pathWays.length; i++) {
            updateSegment(i, this.speed);
        }

        // Segment points are relative to position, so the polygon's position is what places it in
        // the world; bounds are recomputed once the vertices and the position have both changed.
        collisionPoly.position[0] = position.x;
        collisionPoly.position[1] = position.y;
        collisionPoly.calculateBounds();
    }

    @Override
    public void delayedUpdate() {

    }
}
