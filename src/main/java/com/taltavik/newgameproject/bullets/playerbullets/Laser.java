/*
 * Drives a continuous player beam held as one static instance: each frame updateBullet moves its
 * origin onto a player bone, aims it, finds what blocks it and stretches a four-vertex collision
 * polygon and the drawn frame out to that point. The far end starts at the camera view's edge from
 * computeEndPoint and is cut to the nearest overlapping obstacle polygon. getObstacleHitPoint then
 * weighs that point against the nearest live entity, keeping whichever is closer to the player,
 * and setEndPoint pushes the result 12 units past the hit. endPoint is shared by reference with
 * endVFX, so every write to it also moves the end effect. When the player stops firing, endLaser
 * starts animation 1 and turns collisions off, and when that animation completes the beam is
 * flagged for removal and parked.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * Player beam whose length changes every frame; the static instance field holds the live beam that
 * endLaser acts on.
 */
public class Laser extends Bullet{
    
    /**
     * Far end of the beam in world coordinates; the collision polygon, the drawn length and
     * endVFX.position (the same object) all derive from it.
     */
    public Point endPoint;
    
    /**
     * Scratch point returned by computeEndPoint for the four axis rotations, so each such call
     * overwrites the value a caller received before.
     */
    public Point tempPoint;
    /**
     * startPoint and targetPoint hold the 2048-unit ray that computeEndPoint tests against screen
     * edges for diagonal rotations.
     */
    public Point startPoint;
    public Point targetPoint;
    /**
     * Three view corners chosen per diagonal angle in computeEndPoint; the ray is tested against
     * edge A-B first and B-C second.
     */
    public Point cornerA;
    public Point cornerB;
    public Point cornerC;
    /**
     * Refreshed from the camera at the start of updateBullet and read by computeEndPoint and
     * paintBullet.
     */
    public Rect screenRect;//Copy of the screen Rect.
    
    /**
     * Must equal the player's current aim angle for paintBullet to draw the beam.
     */
    public int rotationValue;
    
    /**
     * Each time it fires in updateBullet, damagedObject is cleared so entities already hit can be
     * recorded again.
     */
    public Timer hitTimer;
    
    /**
     * Effect at the beam's end; its position is assigned the endPoint object itself rather than a
     * copy.
     */
    public AdditiveVFX endVFX;
    
    
    /**Singleton instance of Laser. */
    public static Laser instance;
    
    /**
     * Released and cleared by _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;
    
    /**
     * Counts frames from 0 up to 1000 and then wraps, driving the flicker flip.
     */
    public int frameCounter;
    
    /**Sign that is flipped every third frame.*/
    public float flickerSign;
    
    /**
     * Guards _deallocateClass against re-entry while it is running.
     */
    public boolean isDeallocating;
    
    /**
     * Resets both static fields without releasing anything; _deallocateStatic is the releasing
     * variant.
     */
    public static void _initStatic(){
        instance = null;
        configAttributes = null;
    }
    
    /**
     * Deallocates the live beam and releases the config attributes, then nulls both so a second
     * call does nothing.
     */
    public static void _deallocateStatic() {
        if (Laser.instance != null) {
            Laser.instance._deallocateClass();
        }
        Laser.instance = null;

        if (Laser.configAttributes != null) {
            Laser.configAttributes.release();
        }
        Laser.configAttributes = null;
    }
    
    
    /**Clears the singleton instance.*/
    public static void clearInstance(){
        // Only drops the static reference; the beam object itself is not deallocated here.
        if (instance != null) {
            instance = null;
        }
    }
    
    /**
     * Instantly plays the ending animation for the laser, so it disappears.
     */
    public static void endLaser(){
        // Animation id 1 means the ending animation is already playing, so repeat calls do nothing.
        if (instance != null && instance.animation.animationId != 1 ) {
            // Any active shield effect is flagged for removal as the beam starts ending.
            if(ViewGameplay.player.shieldEffect != null) {
                ViewGameplay.player.shieldEffect.setRemove(true);
            }
            // Plays animation 1 once without looping; animationStateComplete finishes the removal
            // when it ends.
            instance.animation.play(1, false, 1);
            // Moving the collision to this layer stops further hits while the ending animation
            // plays.
            instance.collision.setLayerName("ignoreCollisions");
        }
    }

    /**
     * Starts at (0, 0); updatePosition moves the origin onto a player bone every frame.
     */
    protected Laser() {
        super(0, 0);
    }
    
    @Override
    public void animationStateComplete(int state) {
        // State 1 is the ending animation started by endLaser.
        if (state == 1) {
            instance.setRemove(true);
            // Float.MIN_VALUE is the smallest positive float, so these coordinates become a value
            // just above zero rather than a large negative one.
            endPoint.x = Float.MIN_VALUE;
            endPoint.y = Float.MIN_VALUE;
            position.x = Float.MIN_VALUE;
            position.y = Float.MIN_VALUE;
            collision.poly.position[0]= Float.MIN_VALUE;
            collision.poly.position[1]= Float.MIN_VALUE;
            
            collision.poly.vertices[0].x = Float.MIN_VALUE;
            collision.poly.vertices[0].y = Float.MIN_VALUE;
            collision.poly.vertices[1].x = Float.MIN_VALUE;
            collision.poly.vertices[1].y = Float.MIN_VALUE;
            collision.poly.vertices[2].x = Float.MIN_VALUE;
            collision.poly.vertices[2].y = Float.MIN_VALUE;
            collision.poly.vertices[3].x = Float.MIN_VALUE;
            collision.poly.vertices[3].y = Float.MIN_VALUE;          
            
            // Recomputes the cached bounds from the parked vertices so the beam's box no longer
            // spans its old area.
            updateCollisionBounds(collision.poly.vertices);
            
            this.hide = true;
            instance.endVFX.setRemove(true);
        }        
    }
    
    @Override
    public void animationEvent(int trackIndex,float trackTime, String eventName) {
    }
    
    @Override
    public void onCollisionFirstHit(GameObject gameObject) {
    }
    
    @Override
    public void onObstacleCollision(GameObject obstacle) {
    }
    
    /**
     * Finds where the laser hits the given object.
     * @return The hit point if it is nearer to the player than polyPointBackup, else polyPointBackup.
     */
    public Point getObstacleHitPoint(GameObject obstacle, Point polyPointBackup) {
        // A null obstacle, as when updateBullet found no entity to hit, returns the backup
        // unchanged.
        if (obstacle != null) {
            Point hitPoint = new Point();
            
            // Horizontal beam: only hitPoint.x is computed, and setEndPoint reads only x for these
            // rotations.
            if (rotation == 0 || rotation == 180) {

                // Where the obstacle spans the beam's centre line, the range end nearest the
                // origin is the hit.
                float[] yRange = obstacle.collision.getXRange(position.y);//Horizontal range.
                if (yRange != null) {
                    hitPoint.x = Utility.closestValue(yRange, position.x);
                } else {
                    // When the centre line misses, the laser polygon's top and bottom edges are
                    // tried; Float.MAX_VALUE marks an edge that found nothing.
                    float xrangeLeft = Float.MAX_VALUE;
                    float xRangeRight = Float.MAX_VALUE;
                    yRange = obstacle.collision.getXRange(collision.getMinY());//Top edge range.
                    if (yRange != null) {
                        xrangeLeft = Utility.closestValue(yRange, position.x);
                    }
                    yRange = obstacle.collision.getXRange(collision.getMaxY());//Bottom edge range.
                    if (yRange != null) {
                        xRangeRight = Utility.closestValue(yRange, position.x);
                    }
                    // Neither edge crosses the obstacle, so fall back to whichever of its left or
                    // right bounds is nearer the origin.
                    if (xrangeLeft == Float.MAX_VALUE && xRangeRight == Float.MAX_VALUE) {
                        hitPoint.x = Utility.closestValue(new float[]
                        {
                            obstacle.collision.getMinX(), obstacle.collision.getMaxX()
                        }, position.x);
                    } else if (xrangeLeft == Float.MAX_VALUE || xRangeRight == Float.MAX_VALUE) {
                        hitPoint.x = (xrangeLeft == Float.MAX_VALUE) ? xRangeRight : xrangeLeft;
                    } else {
                        // Both edges hit: rotation 0 keeps the larger x and 180 the smaller, e.g.
                        // edge hits at 300 and 320 give 320 when firing at 0 degrees.
                        if (rotation == 0f) {
                            hitPoint.x = (xrangeLeft > xRangeRight) ? xrangeLeft : xRangeRight;
                        } else {
                            hitPoint.x = (xrangeLeft < xRangeRight) ? xrangeLeft : xRangeRight;
                        }
                    }

                }

                //If the hit point is behind the laser origin, push it forward
                int direction = (rotation == 0) ? 1 : -1;

                // A hit behind the origin along the firing direction is replaced by a point 100
                // units ahead of the origin in the firing direction.
                if (((hitPoint.x - position.x) * direction) < 0) {
                    // Example: origin x 500 firing at 180 (direction -1) with a hit at 520 gives
                    // (20 * -1) < 0, so the hit moves to 400.
                    hitPoint.x = this.position.x + 100 * direction;
                }
                // The winner is whichever point lies nearer the player along x, so an entity hit
                // is kept only when it is closer than the obstacle point passed in.
                if (Math.abs(hitPoint.x - ViewGameplay.player.position.x)
                        < Math.abs(polyPointBackup.x - ViewGameplay.player.position.x)) {
                    return hitPoint;
                } else {
                    return polyPointBackup;
                }
            } else if (rotation == 90 || rotation == 270) {
                // Vertical beam mirrors the horizontal case along y, using the polygon's right and
                // left edges as fallbacks.
                float[] xRange = obstacle.collision.getYRange(position.x);//Vertical range.
                if (xRange != null) {
                    hitPoint.y = Utility.closestValue(xRange, position.y);
                } else {
                    //Try the right and left edges of the laser.

                    float rangeUp = Float.MAX_VALUE;
                    float rangeDown = Float.MAX_VALUE;
                    xRange = obstacle.collision.getYRange(collision.getMaxX());//Right edge collision.
                    if (xRange != null) {
                        rangeUp = Utility.closestValue(xRange, position.y);
                    }
                    xRange = obstacle.collision.getYRange(collision.getMinX());//Left edge collision.
                    if (xRange != null) {
                        rangeDown = Utility.closestValue(xRange, position.y);
                    }
                    if (rangeDown == Float.MAX_VALUE && rangeUp == Float.MAX_VALUE) {
                        hitPoint.y = Utility.closestValue(new float[]
                        {
                            obstacle.collision.getMinY(), obstacle.collision.getMaxY()
                        }, position.y);
                    } else if (rangeDown == Float.MAX_VALUE || rangeUp == Float.MAX_VALUE) {
                        hitPoint.y = (rangeDown == Float.MAX_VALUE) ? rangeUp : rangeDown;
                    } else {
                        // Both edges hit: rotation 90 keeps the smaller y and 270 the larger,
                        // matching 270's forward direction of +1 below.
                        if (rotation == 90f) {
                            hitPoint.y = (rangeDown < rangeUp) ? rangeDown : rangeUp;
                        } else {
                            hitPoint.y = (rangeDown > rangeUp) ? rangeDown : rangeUp;
                        }
                    }

                }

                //If the hit point is behind the laser origin, push it forward
                int direction = (rotation == 270) ? 1 : -1;

                // Example: origin y 300 at rotation 270 (direction +1) with a hit at 280 gives -20
                // < 0, so the hit moves to 400.
                if (((hitPoint.y - position.y) * direction) < 0) {
                    hitPoint.y = this.position.y + 100 * direction;
                }
                
                Point plyr = ViewGameplay.player.position;
                if (Math.abs(hitPoint.y - plyr.y) < Math.abs(polyPointBackup.y - plyr.y)) {
                    return hitPoint;
                } else {
                    return polyPointBackup;
                }
                
            } else if(rotation == Player.getDiagonalUpRightAngle() || rotation == Player.getDiagonalDownLeftAngle() || rotation == Player.getDiagonalUpLeftAngle() || rotation == Player.getDiagonalDownRightAngle()){
                // Diagonal: intersections of the obstacle with the segment from the origin to the
                // current endPoint, keeping the one nearest the origin; with none, hitPoint stays
                // the freshly constructed Point.
                ArrayList aList = obstacle.collision.getIntersections(position, endPoint);
                if(aList.count() > 0) {
                    hitPoint = getNearestPoint(aList, position);
                }
                // Full straight-line distance to the player decides here, unlike the single-axis
                // comparisons above.
                if (Utility.pointDistance(ViewGameplay.player.position, hitPoint) < Utility.pointDistance(ViewGameplay.player.position, polyPointBackup)) {
                    return hitPoint;
                } else {
                    return polyPointBackup;
                }
            }
            // Any rotation outside the eight handled angles keeps the backup point.
            return polyPointBackup;
        }
        return polyPointBackup;
    }
    
    @Override
    public void onCollisionBullet(GameObject bullet) {
        
        // Records at most one accuracy success per beam, and only once it has damaged something.
        if(!hasRegisteredForAccuracy && hasDamagedObject){
           ScoreManager.accuracy.recordSuccess(gunType);
            hasRegisteredForAccuracy = true;
        }
    }
    
    @Override
    public void onGroundCollision(Collision col) {
    }
    
    @Override
    public void onBulletDie() {
        // Removal happens only when HP has reached zero or below.
        if(currentHP <= 0){
            setRemove(true);
        }
    }

    
    @Override
    public void updateBullet() {
        CameraController.copyViewTo(screenRect);// Updating laser's screenRect on every frame
        
        animation.advance();
        clearCollisions();
        frameCounter++;
        // Wraps to 0 after 1000; since 0 is a multiple of 3, the flip at 999 is followed by
        // another just two frames later at the reset.
        if (frameCounter > 1000) {
            frameCounter = 0;
        }
        if (frameCounter % 3 == 0) {
            flickerSign = -flickerSign;
        }
        // Runs before rotation is refreshed below, so the origin bone is chosen from the previous
        // frame's rotation.
        updatePosition();

        // The beam is kept alive only while the player keeps firing; otherwise it starts its ending
        // animation.
        if (!ViewGameplay.player.isFiringActive()) {

            // Marks the impact as already played before the ending animation starts.
            isImpactPlayed = true;
            endLaser();
        } else {
            // The aim angle is asked for a point 100 units right of the player, the same query
            // paintBullet compares rotationValue with.
            rotation = ViewGameplay.player.getAimAngle(ViewGameplay.player.position.x + 100, ViewGameplay.player.position.y);

            // Sets endPoint to the view edge first, so the collision polygon used by both scans
            // below spans the whole visible ray.
            setEndPointForRotation(rotation);
            updateCollision();
            hide = false;
            if (hitTimer.update()) {
                damagedObject.clear();
            }

            // Entity scan: across the grid cells the beam occupies, keep the live entity whose
            // collision overlaps the beam and lies nearest the player by squared distance.
            float nearestDistanceSolid = Float.MAX_VALUE;
            GameObject hitObject = null;
            //Attack Objects check
            for (int i = 0; i < cellID.length; i++) {
                // Cell ids beyond the grid's cell array are skipped.
                if (cellID[i] < PolygonMap.getInstance().grid.cells.length) {

                    DictionaryKeyValue enemies = PolygonMap.getInstance().grid.getCell(cellID[i]).entitiesByUid;
                    Iterator itr = enemies.keyIterator();
                    while (itr.moveNext()) {
                        GameObject gameObject = (GameObject) enemies.get((Integer) itr.getCurrent());
                        gameObject.clearCollisions();
                        if (gameObject.collision == null) {
                            if (Debug.topLevelDebug) {
                                DebugScreenDisplay.showToast("enemy.collision was null for " + gameObject, 1000);
                            }
                        }
                        // Entities without a collision or with no HP left are never chosen.
                        if (gameObject.collision != null && gameObject.collision.collidesWith(this.collision) && gameObject.currentHP > 0) {
                            float distToEnemy = Utility.squaredPointDistance(ViewGameplay.player.position, gameObject.position);
                            if (nearestDistanceSolid > distToEnemy) {
                                hitObject = gameObject;
                                nearestDistanceSolid = distToEnemy;
                            }
                        }
                        
                    }
                }
            }

            //Obstacle Objects check
            Point pnt = this.computeEndPoint(rotation);
            // pnt starts as the view-edge point, which for axis rotations is the shared tempPoint,
            // so with no obstacle the beam runs to the screen edge.
            float nearestDistance = Float.MAX_VALUE;
            for (int i = 0; i < cellID.length; i++) {
                // Obstacle scan: among collision polygons that overlap the beam and do not ignore
                // bullets, keep the point nearest the beam origin by squared distance.
                if (PolygonMap.getInstance().grid.isValidCell(cellID[i])) {
                    DictionaryKeyValue collisions = PolygonMap.getInstance().grid.getCell(cellID[i]).getCollisionPolys();
                    Iterator itr = collisions.keyIterator();
                    while (itr.moveNext()) {
                        CollisionPoly polygon = (CollisionPoly) collisions.get((Integer) itr.getCurrent());

                        if (polygon.collidesWith(this.collision) && !polygon.ignoreBullets) {
                                // This local shadows the tempPoint field, so each candidate is its
                                // own object and pnt can keep one without later candidates
                                // overwriting it.
                                Point tempPoint = new Point();
                                float laserDistance;
                                
                                if (rotation == 0 || rotation == 180) {
                                    tempPoint.x = Utility.closestValue(polygon.getXRange(this.position.y), this.position.x);
                                    laserDistance = Math.abs(this.position.x - tempPoint.x);
                                } else if (rotation == 90 || rotation == 270) {
                                    tempPoint.y = Utility.closestValue(polygon.getYRange(this.position.x), this.position.y);
                                    laserDistance = Math.abs(this.position.y - tempPoint.y);
                                } else {
                                    // Diagonal beams take the polygon-to-polygon intersection
                                    // nearest the origin; with none, laserDistance stays
                                    // Float.MAX_VALUE, its square overflows to infinity and the
                                    // polygon is never chosen.
                                    ArrayList aList = polygon.getPolygonIntersections(this.collision.poly);
                                    Iterator pnts = aList.iterator();
                                    laserDistance = Float.MAX_VALUE;
                                    Point pt = new Point();
                                    while (pnts.moveNext()) {
                                        Point ntRsctnPt = (Point) pnts.getCurrent();
                                        float dist = Utility.pointDistance(this.position, ntRsctnPt);
                                        if (dist < laserDistance) {
                                            pt.set(ntRsctnPt);
                                            laserDistance = dist;
                                        }
                                    }
                                    tempPoint.set(pt);
                                }
                                float laserSquaredDistance = laserDistance * laserDistance;
                                if (  nearestDistance > laserSquaredDistance ) {
                                    pnt = tempPoint;
                                    nearestDistance = laserSquaredDistance;
                                }
                            }
                    }
                }
            }

            //Compare the two results
            //Obstacle or solid object
            pnt = getObstacleHitPoint(hitObject, pnt);//n.b. hitObject can be null.

            
            //set end point to be the end of the collision box always
            setEndPoint(pnt);
            // setEndPoint has pushed the end 12 units past the hit; assigning the endPoint object
            // itself means later changes, as in applyHitToEntity, also move the effect.
            endVFX.position = endPoint;

        }
        // The effect and collision are updated in both branches, so the polygon follows the origin
        // even while the ending animation plays.
        endVFX.update();
        updateCollision();
    }
    
    
    /**
     * Sets the end point, adjusted for collision width.
     */
    public final void setEndPoint(Point pnt){
        // A null point, which computeEndPoint returns for unknown rotations, leaves endPoint
        // unchanged.
        if(pnt != null){
            // Extends the end 12 units beyond the hit along the firing direction; for axis
            // rotations only that axis changes. Example: rotation 0 and hit x 300 give endPoint.x
            // 312.
            int collisionWidth = 12;
            if(rotation == 0 || rotation == 180){
                endPoint.x = pnt.x + ( rotation == 0 ? 1 : -1)*collisionWidth;
            }else if(rotation == 90 || rotation == 270){
                endPoint.y = pnt.y + ( rotation == 270 ? 1 : -1)*collisionWidth;
            }else if(rotation == Player.getDiagonalUpRightAngle() || rotation == Player.getDiagonalUpLeftAngle() || rotation == Player.getDiagonalDownRightAngle() || rotation == Player.getDiagonalDownLeftAngle()){
                float tempPointX = pnt.x + Utility.cosDeg(rotation)*collisionWidth;
                // sin is negated because upward firing decreases y, matching screenRect.top for
                // rotation 90 and the +1 direction used for 270.
                float tempPointY = pnt.y + -Utility.sinDeg(rotation)*collisionWidth;
                endPoint.setXY(tempPointX, tempPointY);
            }
        }
    }
    
    /**
     * Returns the point where the player view edge is intersected by the laser ray line,
     * or null for an unexpected rotation.
     */
    public final Point computeEndPoint(float r){
        // Axis and diagonal checks use the truncated value, while the corner choice below compares
        // the float r directly.
        int r2 = (int)r;
        if(r2 == 0){
            // Each axis case writes into and returns the shared tempPoint field.
            tempPoint.setXY(screenRect.right, position.y);//Right
            return tempPoint;
        }else if(r2 == 180){
            tempPoint.setXY(screenRect.left, position.y);//Left
            return tempPoint;
        }else if(r2 == 90){
            tempPoint.setXY(position.x, screenRect.top);//Top
            return tempPoint;
        }else if(r2 == 270){
            tempPoint.setXY(position.x, screenRect.bottom);//Bottom
            return tempPoint;
        }else if(r2 == Player.getDiagonalUpRightAngle() || r2 == Player.getDiagonalUpLeftAngle() || r2 == Player.getDiagonalDownRightAngle() || r2 == Player.getDiagonalDownLeftAngle()){
            Point hitPoint = null;
            startPoint.x = position.x;
            startPoint.y = position.y;
            // A 2048-unit ray from the origin along r, with y negated so angles between 0 and 180
            // move toward smaller y.
            targetPoint.x = startPoint.x + Utility.cosDeg(r)*2048f;
            targetPoint.y = startPoint.y + -Utility.sinDeg(r)*2048f;
            
            //Calculate corners
            if(r == Player.getDiagonalUpRightAngle()){
                cornerA.setXY(screenRect.getLeft(), screenRect.getBottom());//Bottom left
                cornerB.setXY(screenRect.getRight(), screenRect.getBottom());//Bottom right.
                cornerC.setXY(screenRect.getRight(), screenRect.getTop());//Top Right.
            }else if(r == Player.getDiagonalUpLeftAngle()){
                cornerA.setXY(screenRect.getRight(), screenRect.getBottom());
                cornerB.setXY(screenRect.getLeft(), screenRect.getBottom());
                cornerC.setXY(screenRect.getLeft(), screenRect.getTop());
            }else if(r == Player.getDiagonalDownRightAngle()){
                cornerA.setXY(screenRect.getRight(), screenRect.getBottom());
                cornerB.setXY(screenRect.getRight(), screenRect.getTop());
                cornerC.setXY(screenRect.getLeft(), screenRect.getTop());
            }else if(r == Player.getDiagonalDownLeftAngle()){
                cornerA.setXY(screenRect.getLeft(), screenRect.getBottom());
                cornerB.setXY(screenRect.getLeft(), screenRect.getTop());
                cornerC.setXY(screenRect.getRight(), screenRect.getTop());
            }
                    
            // segmentIntersectionPoints gives null when the ray misses edge A-B, and edge B-C is
            // then tried.
            hitPoint = Utility.segmentIntersectionPoints(startPoint, targetPoint, cornerA, cornerB);
            //First side.
            if(hitPoint == null){
                hitPoint = Utility.segmentIntersectionPoints(startPoint, targetPoint, cornerB, cornerC);
                //Second Side.
               
            }
            // If neither edge is crossed, a copy of the ray's far end is used and a level-2 log
            // records the angle.
            if(hitPoint == null){
                
                //No edge found, use the far target point.
                Point target = new Point(targetPoint);
                hitPoint = target;
                Debug.logWithLevel("Laser: Could not find screen edge, failsafe used for rot: "+r, (short)2);
            }
            return hitPoint;
        }else{
            // Any other angle is logged and null is returned.
            Debug.logWithLevel("LASER ROTATION UNEXPECTED: "+r, (short)2);
        }
        return null;
    }
    
    
    /**
     * Finds and returns the nearest point in a set of points to a given reference point.
     *
     * @return A Point representing the nearest point in the set.
     */
    public final Point getNearestPoint(ArrayList aList,Point sourcePoint){
        // Returns a new Point copied from the nearest entry; strict < keeps the first of equally
        // near points, and an empty list returns the freshly constructed Point.
        Iterator points = aList.iterator();
        Point pnt;
        Point rsp = new Point();
        float minDist = Float.MAX_VALUE;
        float dist = Float.MAX_VALUE;
        while(points.moveNext()){
            pnt = (Point)points.getCurrent();
            dist = Utility.pointDistance(sourcePoint, pnt);
            if(dist < minDist){
                minDist = dist;
                rsp.set(pnt);
            }
        }
        return rsp;
    }
    
   
    
    /**
     * Copies the computed point into endPoint, so endPoint never becomes the shared tempPoint
     * itself.
     */
    public final void setEndPointForRotation(float rotation){
        Point pnt = computeEndPoint(rotation);
        endPoint.set(pnt);
        
    }
    
    /**
     * Moves the beam origin onto a player gun bone; a rotation outside the handled angles leaves
     * position unchanged.
     */
    public final void updatePosition(){
        int r = (int)rotation;
        // During the firing animation each direction has its own bone, diagonals using the
        // player's aim bone; otherwise currentBulletBone is used for every handled angle.
        if(ViewGameplay.player.isFiringAnim()){
            if(r == 0 || r == 180){
                position.x = ViewGameplay.player.rightBone.getWorldX();
                position.y = ViewGameplay.player.rightBone.getWorldY();
            }else if(r == 90){
                position.x = ViewGameplay.player.upBone.getWorldX();
                position.y = ViewGameplay.player.upBone.getWorldY();
            }else if(r == 270){
                position.x = ViewGameplay.player.downBone.getWorldX();
                position.y = ViewGameplay.player.downBone.getWorldY();
            }else if(r == Player.getDiagonalUpRightAngle() || r == Player.getDiagonalUpLeftAngle() || r == Player.getDiagonalDownRightAngle() || r == Player.getDiagonalDownLeftAngle()){
                Bone aimBone = ViewGameplay.player.getAimBone();
                position.x = aimBone.getWorldX();
                position.y = aimBone.getWorldY();
            }
        }else{
            if(r == Player.getDiagonalUpRightAngle() || r == Player.getDiagonalUpLeftAngle() || r == Player.getDiagonalDownRightAngle() || r == Player.getDiagonalDownLeftAngle()){
                position.x = ViewGameplay.player.currentBulletBone.getWorldX();
                position.y = ViewGameplay.player.currentBulletBone.getWorldY();
            }else if(r == 0 || r == 180){
                position.x = ViewGameplay.player.currentBulletBone.getWorldX();
                position.y = ViewGameplay.player.currentBulletBone.getWorldY();
            }else if(r == 90 || r == 270){
                position.x = ViewGameplay.player.currentBulletBone.getWorldX();
                position.y = ViewGameplay.player.currentBulletBone.getWorldY();
            }
        }
        
    }
    
    
    public final void updateCollisionBounds(Point[] vertices) {
        // Bounds are the polygon position plus the extreme vertex offsets, mirrored into right,
        // left, top and bottom with top taking minY. Example: position x 100 with x offsets 10,
        // 10, 300, 310 gives minX 110 and maxX 410.
        collision.poly.maxX = collision.poly.position[0] + Utility.maxOf(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        right = collision.poly.maxX;

        collision.poly.minX = collision.poly.position[0] + Utility.minOfAll(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        left = collision.poly.minX;

        collision.poly.minY = collision.poly.position[1] + Utility.minOfAll(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
        top = collision.poly.minY;

        collision.poly.maxY = collision.poly.position[1] + Utility.maxOf(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
        bottom = collision.poly.maxY;
    }
    
    
    @Override
    public void updateObjectBounds() {
        // Bounds always come from the current polygon vertices.
        updateCollisionBounds(collision.poly.vertices);
        
    }
    
    @Override
    public void updateCollision() {
        // Vertices are offsets from the origin: two at (10, 10) and two at the beam end. Example:
        // origin (100, 50) and endPoint (400, 50) give (10, 10), (10, 10), (300, 0), (310, -10),
        // so bounds span x 110 to 410 and y 40 to 60.
        collision.poly.position[0] = this.position.x;
        collision.poly.position[1] = this.position.y;
        
        collision.poly.vertices[0].x = 10;
        collision.poly.vertices[0].y = 10;

        collision.poly.vertices[1].x = 10;
        collision.poly.vertices[1].y = 10;

        collision.poly.vertices[2].x = endPoint.x - this.position.x;
        collision.poly.vertices[2].y = endPoint.y - this.position.y;

        collision.poly.vertices[3].x = endPoint.x + 10 - this.position.x;
        collision.poly.vertices[3].y = endPoint.y - 10 - this.position.y;

        updateCollisionBounds(collision.poly.vertices);
        
    }
    
    
    
    @Override
    public void onExternalEvent(int eventID, Entity gameobject) {
        
        // Only event 12 applies a hit; every other event is ignored.
        switch(eventID) {
            case 12:
                applyHitToEntity(gameobject);
                break;
            default:
                break;
        }
    }
    
    public final void applyHitToEntity(Entity gameobject) {
        // Does nothing unless the entity wraps a game object.
        if(gameobject != null && gameobject.gameObject != null) {
            // Starts from a copy of endPoint, so a diagonal beam keeps its current end and
            // setEndPoint below pushes it a further 12 units along the beam.
            Point hitPnt = new Point(endPoint);
            if (rotation == 0 || rotation == 180) {

                // Uses whichever horizontal bound of the entity is nearer the origin, pushed 100
                // units forward when it lies behind; the vertical branch does the same along y.
                hitPnt.x = Utility.closestValue(new float[] {
                	gameobject.gameObject.collision.getMinX(), gameobject.gameObject.collision.getMaxX()
                }, position.x);
                
                int direction = (this.rotation == 0) ? 1 : -1;

                if (((hitPnt.x - this.position.x) * direction) < 0) {
                    hitPnt.x = this.position.x + 100 * direction;
                }
            } else if (rotation == 90 || rotation == 270) {

            	hitPnt.y = Utility.closestValue(new float[] {
            		gameobject.gameObject.collision.getMinY(), gameobject.gameObject.collision.getMaxY()
                }, position.y);
                
                int direction = (this.rotation == 270) ? 1 : -1;

                if (((hitPnt.y - this.position.y) * direction) < 0) {
                    hitPnt.y = this.position.y + 100 * direction;
                }
            }
            

            setEndPoint(hitPnt);
            endVFX.position = endPoint;
            endVFX.update();

            updateCollision();
            // Records the entity by UID; the hitTimer in updateBullet clears these records
            // periodically.
            damagedObject.put(gameobject.getUID(), gameobject);
        }
    }
    
    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        
        // The beam is drawn only outside the flip state and when rotationValue equals the current
        // aim angle; otherwise the gun's player bitmap is reloaded.
        if (!(ViewGameplay.player.isInFlipState()) && rotationValue == ViewGameplay.player.getAimAngle(ViewGameplay.player.position.x + 100, ViewGameplay.player.position.y)) {
            float r = rotation;
            float beamLength = Float.MAX_VALUE;
            //Determine how long to make the laser beam.
            if (r == 0 || r == 180 ) {
                // Axis beams measure along one axis only; diagonals use straight-line distance.
                beamLength = Math.abs(this.position.x - endPoint.x); 
            } else if (r == 90 || r == 270) {
                beamLength =  Math.abs(this.position.y - endPoint.y);
            } else {
                beamLength = Utility.pointDistance(this.position, endPoint);
            }
            
            // The frame is stretched to the beam length and centred on position.y by half the
            // frame height, rotated about its left-middle point.
            Bitmap.drawFrameTinted(polygonSpriteBatch, animation.frames[animation.animationId][animation.currentFrame], position.x,
                    position.y - animation.getHeight() / 2, -1, -1,
                    (int) beamLength, animation.getHeight(), 0, animation.getHeight() / 2, r, 1, 1, cameraPoint);

            
            // The end effect is painted only when its position lies inside the last copied view
            // rect.
            if(Utility.rectContainsPoint(endVFX.position.x, endVFX.position.y, screenRect)){
                endVFX.paint(polygonSpriteBatch, cameraPoint);
            }
        }else{
                // Taken when the player is flipping or rotationValue differs from the aim angle.
                PlayerInventory.loadPlayerBitmap();
            }
    }

    @Override
    public Point getImpactVFXPos() {
        // After _deallocateClass nulls endPoint, the origin is returned instead.
        return endPoint == null ? position : endPoint;
    }

    @Override
    public void _deallocateClass() {
        // A call made while deallocation is already running returns at once.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        // Each owned point, the timer and the effect are released and nulled, so a later call
        // skips them.
        if (endPoint != null) {
            endPoint.dispose();
        }
        endPoint = null;
        if (hitTimer != null) {
            hitTimer.dispose();
        }
        hitTimer = null;

        if (endVFX != null) {
            endVFX._deallocateClass();
        }
        endVFX = null;

        if (tempPoint != null) {
            tempPoint.dispose();
        }
        tempPoint = null;
        if (startPoint != null) {
            startPoint.dispose();
        }
        startPoint = null;
        if (targetPoint != null) {
            targetPoint.dispose();
        }
        targetPoint = null;
        if (cornerA != null) {
            cornerA.dispose();
        }
        cornerA = null;
        if (cornerB != null) {
            cornerB.dispose();
        }
        cornerB = null;
        if (cornerC != null) {
            cornerC.dispose();
        }
        cornerC = null;

        // The flag is cleared only after the base class has finished.
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void updateWithSimpleObject() {
        
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        // The beam is updated every frame and counted as inside any rect, whatever the view.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect screenRect) {
        return true;
    }
}
