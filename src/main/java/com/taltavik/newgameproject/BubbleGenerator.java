/*
 * Spawns and animates a set of rising bubble sprites on water levels, either placed from map data
 * or attached to an owning GameObject and, optionally, a Spine bone. Every bubble index starts in
 * spawnQueue; each delayed update respawns only the head of the queue, so bubbles are released one
 * at a time. update moves bubbles upward and puts them back in the queue when they leave the map,
 * while paint draws them with a depth-based offset. Once the owner reports a created entity,
 * bubbles that reach the map top are popped instead of recycled, and the generator removes itself
 * after all of them have popped.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class BubbleGenerator extends GameObject implements EntityLifecycleListener {

    // =========================
    // FIELDS
    // =========================
    public Bone followBone;

    /**
     * Parallel per-bubble arrays, all sized by bubbleCount in initBubbles and indexed by the same
     * bubble number.
     */
    public Point[] bubblePoints;
    public float[] bubbleScales;
    public boolean[] bubbleStates;
    public boolean[] bubblePopped;
    /**
     * Start height of the most recently respawned bubble, shared by all bubbles in the 100-unit
     * rise check in update.
     */
    public float startY;
    /**
     * Set by onEntityCreated; switches bubbles that reach the map top from being recycled to being
     * popped.
     */
    public boolean triggered;
    public int poppedCount;

    /**
     * Depth-based drift factor used by paint; zero unless the map depth is beyond 20 in either
     * direction.
     */
    public float driftSpeed = 0.0f;
    public int bubbleCount = 10;
    /**
     * Negative because y grows downward here (the map top has the smallest y), so adding it moves
     * a bubble up.
     */
    public float riseSpeed = -1.1f;
    public int minSize = 5;
    public int maxSize = 10;

    public float bitmapWidth;
    public float bitmapHeight;
    public float baseScale = 1.0f;  // store original scale
    public boolean isDeallocating = false;
    public ArrayList spawnQueue;
    public GameObject ownerObject;  // Can be null
    // =========================
    // UTILITY / RANDOM
    // =========================
    public final float randomBubbleScale() {
        // Divides a random integer from minSize to maxSize by ten, e.g. a roll of 7 gives scale
        // 0.7.
        return PlatformService.randomIntRange(minSize, maxSize) / 10.0f;
    }

    // =========================
    // INITIALIZATION
    // =========================
    public BubbleGenerator(EntityMapInfo entityMapInfo) {
        super(347, entityMapInfo);

        baseScale = getScaleX();          // read base scale
        updateObjectBounds();          // ensure hitbox follows scale

        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            // A moveWithPlayer attribute overrides the map depth, and the same value is mirrored
            // into position.z.
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            this.position.z = entityMapInfo.position[2];
        }

        // Bigger z = bigger shift

        if (Math.abs(entityMapInfo.position[2]) > 20) {
            // For example, a depth of 200 gives -0.2, so the bubbles shift against the camera by a
            // fifth of its distance from this object.
            driftSpeed = -entityMapInfo.position[2] / 1000.0f; // tiny response
        } else {
            driftSpeed = 0;
        }

        callDelayedUpdateEvery(120);

        bitmapWidth = BitmapCacher.bubbleBitmap.getWidth();
        bitmapHeight = BitmapCacher.bubbleBitmap.getHeight();

        spawnQueue = new ArrayList();
        // Must come after spawnQueue is created, because initBubbles adds every index to it.
        initBubbles();
    }

    public final void initBubbles() {
        bubblePoints = new Point[bubbleCount];
        bubbleScales = new float[bubbleCount];
        // bubbleScales stays 0 until a bubble is respawned, so queued bubbles neither move in
        // update nor show any size in paint.
        bubblePopped = new boolean[bubbleCount];

        for (int i = 0; i < bubblePoints.length; i++) {
            bubblePoints[i] = new Point();
            // Every bubble starts queued, so delayedUpdate releases them one per tick.
            spawnQueue.add(i);
        }

    }

    // =========================
    // BUBBLE POSITION LOGIC
    // =========================
    public final boolean isAboveMapTop(int i) {
        return bubblePoints[i].y < PolygonMap.paintRect.getTop();
    }

    public final boolean isOutsideMapBounds(int i) {
        return bubblePoints[i].x < PolygonMap.paintRect.getLeft()
                || bubblePoints[i].x > PolygonMap.paintRect.getRight()
                || bubblePoints[i].y > PolygonMap.paintRect.getBottom();
    }

    /**
     * Gives the bubble a fresh scale and start position, then takes its index out of the queue so
     * it is not respawned again right away.
     */
    public final void respawnBubble(int i) {
        bubbleScales[i] = randomBubbleScale();
        resetBubblePosition(i);
        if (spawnQueue != null) {
            if (spawnQueue.contains(i)) {
                spawnQueue.remove(i);
            }
        }
    }

    /**
     * Resets bubble position based on a bone or this object's position.
     *
     * @param i the index of the bubble in its arrays
     */
    public final void resetBubblePosition(int i) {
        // When a bone is set, the bubble starts at the bone's world position; otherwise it starts
        // at this object's position.
        if (followBone != null) {
            bubblePoints[i].x = followBone.getWorldX();
            bubblePoints[i].y = followBone.getWorldY();
            startY = bubblePoints[i].y;
        } else {
            bubblePoints[i].x = position.x;
            bubblePoints[i].y = startY = position.y;
        }
    }

    @Override
    public void _deallocateClass() {
        // Flag guards against re-entering while the superclass teardown runs.
        if (isDeallocating)
            return;
        isDeallocating = true;

        bubblePoints = null;
        bubbleScales = null;
        bubbleStates = null;
        bubblePopped = null;

        ownerObject = null;
        followBone = null;


        if (spawnQueue != null) {
            spawnQueue.clear();
        }
        spawnQueue = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void onEvent(int eventId, Entity entity, Object[] params) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Once triggered, this reports itself inside any rect; before that, an attached generator
        // defers to its owner's bounds.
        if (triggered)
            return true;
        if (ownerObject != null) {
            return ownerObject.areObjectBoundsInsideRect(rect);

        }
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onEntityCreated(Entity entity) {
        // Any entity created by the owner switches this generator into pop-and-remove mode for
        // bubbles at the map top.
        triggered = true;

    }

    @Override
    public void onEntityDestroyed(Entity entity) {

    }

    /**
     * Creates a BubbleGenerator attached to another GameObject.
     *
     * @param owner The GameObject that owns this generator
     * @param bone  Bone that new bubbles start from, can be null
     */
    public BubbleGenerator(GameObject owner, Bone bone) {
        super(347);
        this.followBone = bone;
        this.ownerObject = owner;
        callDelayedUpdateEvery(90);

        bitmapWidth = BitmapCacher.bubbleBitmap.getWidth();
        bitmapHeight = BitmapCacher.bubbleBitmap.getHeight();
        // Registering lets the owner call onEntityCreated, which sets triggered.
        owner.registerForlifecycleListener(this);
        spawnQueue = new ArrayList();
        // Initialize bubbles
        initBubbles();
    }


    @Override
    public void deallocate() {
        bubblePoints = null;
        bubbleScales = null;
    }

    @Override
    public void delayedUpdate() {
        // Respawns only the first queued index per call, so queued bubbles are released at the
        // delayed-update interval.
        if (spawnQueue.count() > 0)
            respawnBubble((Integer) spawnQueue.get(0));
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!LevelInfo.isWaterLevel()) return;
        // Offset grows with the camera's distance from this object; e.g. a view center 300 units
        // to the right with driftSpeed -0.2 gives xOffset -60.
        float xOffset = (CameraController.getViewCenterX() - position.x) * driftSpeed;
        float yOffset = (CameraController.getViewCenterY() - position.y) * driftSpeed;

        for (int i = 0; i < bubblePoints.length; i++) {
            if (!bubblePopped[i]) {
                // The x and y arguments subtract half of the scaled bitmap size so that the bubble
                // point is the sprite's center.
                Bitmap.drawBitmapFloat(
                        polygonSpriteBatch,
                        BitmapCacher.bubbleBitmap,
                        (int) (bubblePoints[i].x - (bitmapWidth * bubbleScales[i] * baseScale) / 2 - point.x + xOffset),
                        (int) (bubblePoints[i].y - (bitmapHeight * bubbleScales[i] * baseScale) / 2 - point.y + yOffset),
                        0.0f, 0.0f,  // originX, originY
                        0.0f,        // rotation
                        bubbleScales[i] * baseScale,
                        bubbleScales[i] * baseScale
                );
                drawBounds(polygonSpriteBatch, point);
            }
        }

        if (entityMapInfo != null) {
            // Only map-placed generators draw a single-pixel marker at their own position.
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x + xOffset, position.y - point.y + yOffset);
        }
    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void update() {
        if (!LevelInfo.isWaterLevel()) {
            return;
        }
        // Each bubble rises by riseSpeed scaled by its size, so a 0.5 bubble moves 0.55 units per
        // update and a 1.0 bubble moves 1.1.
        for (int i = 0; i < bubblePoints.length; i++) {

            // move up
            bubblePoints[i].y += riseSpeed * bubbleScales[i];

            if (isAboveMapTop(i)) {

                if (triggered) {
                    if (!bubblePopped[i]) {
                        bubblePopped[i] = true;
                        poppedCount++;

                        // Reaching bubbleCount pops means every bubble has popped once, so the
                        // generator asks to be removed.
                        if (poppedCount == bubbleCount) {
                            setRemove(true);
                        }
                    }


                } else {

                    if (!bubblePopped[i]) {
                        // Untriggered bubbles above the map top are recycled only after rising at
                        // least 100 units above startY.
                        if (startY - this.bubblePoints[i].y >= 100.0F) {
                            if (!spawnQueue.contains(i)) {
                                spawnQueue.add(i);

                            }

                        }
                    }
                }

            } else if (isOutsideMapBounds(i)) {
                // Bubbles leaving through the left, right or bottom edge are always requeued,
                // whether or not the generator is triggered.
                if (!spawnQueue.contains(i)) {
                    spawnQueue.add(i);

                }
            }

        }
    }

    @Override
    public void updateObjectBounds() {
        // Map-placed generators use the bitmap size scaled around their position, then widen it by
        // depth; attached ones keep the default bounds.
        if (entityMapInfo == null) {
            super.updateObjectBounds();
        } else {
            left = position.x - (bitmapWidth / 2) * Math.abs(getScaleX());
            right = position.x + (bitmapWidth / 2) * Math.abs(getScaleX());
            top = position.y - (bitmapHeight / 2) * Math.abs(getScaleY());
            bottom = position.y + (bitmapHeight / 2) * Math.abs(getScaleY());
            // Depths beyond 1000 in magnitude keep the plain bitmap-sized bounds.
            if (Math.abs(entityMapInfo.position[2]) > 1000) {
                return;
            }
            // The margin factor is |z|/(1000-|z|); e.g. z = 500 gives factor 1, so with
            // screenWidth 1000 and bitmapWidth 50 each side grows by (1500+50)/2 = 775.
            left -= Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth * 1.5f + bitmapWidth) / 2;
            right += Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth * 1.5f + bitmapWidth) / 2;
            top -= Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 1.5f + bitmapHeight) / 2;
            bottom += Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 1.5f + bitmapHeight) / 2;
        }
    }

}
