/*
 * A map decoration that follows an optional path, rotates in one of several modes, keeps an
 * attached collision polygon aligned with itself, carries the player along, and plays a sound tied
 * to switches or to entering the screen. `update` first records the current position, then runs
 * the base update, rotation, path movement, player push, collision sync, sound checks and screen
 * enter/exit detection, in that order. The gap between
 * `lastPositionX`/`lastPositionY`/`previousRotation` and the new values drives both the player
 * push and the collision translation. When the decoration is a child, `updateFromParent` applies
 * the parent's translation and rotation instead. Switch rules change speed, angles, start position
 * and sound at runtime.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.SoundCallBack;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class DecorationPolygonMoving extends DecorationPolygon implements SoundCallBack {

    /**
     * Codes compared against `soundStopType`; `loadSoundSettings` assigns 1 for "exitScreen" and 2
     * for anything else.
     */
    public int stopOnExit = 1;
    public int stopOnSwitch = 2;

    /**
     * When set, its min/max replace the sprite bounds in `updateBounds`, and `update` translates
     * and rotates it to follow the decoration.
     */
    public CollisionPoly polygonCollision;
    public Point initialPosition;
    public int startAngle;
    public int angleLimit;
    public float angularVelocity;
    public float angleInterval;     //angle step at which the rotation timer can hold the rotation
    /**
     * Built by `startRotationTimer`. It must exist before `update` whenever the rotation mode
     * reaches a hold check: mode 2, mode 1 with a nonzero `pingPongMode`, and every mode other
     * than 1 and 2 (4 included when there is no path).
     */
    public Timer rotationTimer;
    public float velocityX;
    public float velocityY;
    /**
     * Position at the start of the current update; the difference from it is the step that the
     * player and the collision are moved by.
     */
    public float lastPositionX;
    public float lastPositionY;
    /**
     * Rotation before this step's rotation update; `rotation - previousRotation` is the angle the
     * player is turned around the decoration.
     */
    public float previousRotation;
    /**
     * Restored by `resetEntity`.
     */
    public float initialRotation;
    /**
     * Passed to `pathWay.getNextPoint` each step; with value 3, `onPathEndReached` also resets the
     * collision polygon.
     */
    public int moveMode;
    /**
     * 1 sweeps back and forth, 2 rotates until a limit, 4 turns toward the path velocity, any
     * other value rotates continuously.
     */
    public int rotationMode;
    /**
     * When true, `updateFromParent` still orbits the decoration around its parent but drops the
     * parent's angle change.
     */
    public boolean lockRotation;
    /**
     * `updateFromParent` returns at once while this is true.
     */
    public boolean isFrozen;
    /**
     * Set together with `maxAngle` only by the "maxAngle" switch rule; used by the clamp in
     * rotation mode 2.
     */
    public boolean hasMaxAngle;
    public int maxAngle;
    /**
     * Nonzero selects the timer-held sweep in rotation mode 1; the same value is handed to the
     * Timer constructor.
     */
    public int pingPongMode;

    //Sound related variables
    public int soundId;
    /**
     * -1 requests looping playback; only a looping sound is restarted automatically after being
     * stopped for sleep or silence.
     */
    public int soundLoopCount;
    public float soundVolume;
    public float soundPitch;
    /**
     * Exists only when a nonzero play delay was configured; `playSound` starts it, and
     * `updateSoundState` plays the sound once when it fires.
     */
    public Timer soundDelayTimer;
    /**
     * Result of the previous paint-rect test, so enter and exit events fire only on a change.
     */
    public boolean wasInsideMap;
    /**
     * Counts updates while an instance id is known; it is reset after passing 30, so the volume is
     * refreshed every 31st call.
     */
    public int soundCheckCounter;
    public int playOnEnter = 1;
    public int playOnSwitch = 2;
    public int soundPlayType;
    public int soundStopType;
    /**
     * -1 until the asynchronous play request reports an instance through `onSound`.
     */
    public long soundInstanceId = -1;
    /**
     * Guards `_deallocateClass` against running again while it is already tearing down.
     */
    public boolean isDeallocating3 = false;
    /**
     * Set when a sound was stopped by sleep or zero volume; `updateSoundState` restarts a looping
     * sound once it is audible again.
     */
    public boolean soundResumePending;

    public DecorationPolygonMoving(EntityMapInfo eMapInfo) {
        super(eMapInfo);
        ID = 9991;
        initialPosition = new Point();
        wasInsideMap = false;
        // Sound settings are read from the map attributes here, before the geometry fields below
        // are cleared.
        loadSoundSettings(eMapInfo);
        // Vertex, triangle and source data are dropped from the map info after the super
        // constructor ran; later readers of these fields see null.
        entityMapInfo.vertices = null;
        entityMapInfo.triangles = null;
        entityMapInfo.sourceData = null;
    }

    /**
     * The bounds offsets are added to position (indices 0 and 2 for x, 1 and 3 for y), e.g.
     * position.x 100 with offsets -20 and 30 gives left 80 and right 130. An attached collision
     * polygon overrides them with its own extents.
     */
    public final void updateBounds() {
        left = position.x + bounds[0];
        right = position.x + bounds[2];
        top = position.y + bounds[1];
        bottom = position.y + bounds[3];
        //if there is a collision attached update the bounds
        if (polygonCollision != null) {
            left = polygonCollision.minX;
            right = polygonCollision.maxX;
            top = polygonCollision.minY;
            bottom = polygonCollision.maxY;
        }
    }

    /**
     * Links decoration and polygon both ways and flags the polygon as moving. `isSolid` comes from
     * the "moveEnemy" attribute, defaulting to "true"; parseBoolean yields false for any text
     * other than a case-insensitive "true".
     */
    public void attachCollision(CollisionPoly polygon) {
        this.polygonCollision = polygon;
        polygon.movingDecoration = this;
        polygon.isMoving = true;
        polygon.flags |= CollisionPoly.FLAG_MOVING_DECORATION;
        polygon.isSolid = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    public void setMoveMode(int moveMode) {
        this.moveMode = moveMode;
    }

    /**
     * Moves by a relative step and recomputes bounds at once, so bounds never lag behind position.
     */
    public void translate(float x, float y) {
        position.x += x;
        position.y += y;
        updateBounds();
    }

    /**
     * Shifts the player by this step's displacement, then rotates it around the decoration's
     * center by the rotation change. The point rotated is raised by half the player's collision
     * height and lowered back afterward.
     */
    private void pushPlayer() {
        if (polygonCollision != null && polygonCollision.pushesPlayer) {
            // skip when the decoration moved down faster than the player can fall
            if ((position.y - lastPositionY) > ViewGameplay.player.maxVelocityY) return;
            Point playerPos = ViewGameplay.player.position;
            // Example: the decoration moved +5 in x and did not rotate, player at (200,300): the
            // target becomes (205,300 + h/2) and the player is placed at (205,300).
            float targetX = playerPos.x + (position.x - lastPositionX);
            float targetY = playerPos.y + (position.y - lastPositionY) + ViewGameplay.player.collision.getHeight() / 2;
            float x = Utility.rotateX(position.x, position.y, targetX, targetY, rotation - previousRotation);
            float y = Utility.rotateY(position.x, position.y, targetX, targetY, rotation - previousRotation) - ViewGameplay.player.collision.getHeight() / 2;
            ViewGameplay.player.placeAt(x, y);
        }
    }

    /**
     * Same push as `pushPlayer`, but with deltas supplied by the caller; `updateFromParent` uses
     * it because its movement is not measured against `lastPositionX`/`lastPositionY`.
     */
    public final void pushPlayerBy(float dx, float dy, float dAngle) {
        if (polygonCollision != null && polygonCollision.pushesPlayer) {
            Point playerPos = ViewGameplay.player.position;
            float targetX = playerPos.x + dx;
            float targetY = playerPos.y + dy + ViewGameplay.player.collision.getHeight() / 2;
            float x = Utility.rotateX(position.x, position.y, targetX, targetY, dAngle);
            float y = Utility.rotateY(position.x, position.y, targetX, targetY, dAngle) - ViewGameplay.player.collision.getHeight() / 2;
            ViewGameplay.player.placeAt(x, y);
        }
    }

    /**
     * Expects a collision polygon to be attached; the call goes straight to it.
     */
    @Override
    public boolean isCollisionWith(Collision c) {
        return polygonCollision.collidesWith(c);
    }

    public void setMovementSpeed(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    /**
     * The ping-pong value is stored for mode selection and also used as the Timer constructor
     * argument; the timer starts running immediately.
     */
    public void startRotationTimer(int pingPongMode) {
        this.pingPongMode = pingPongMode;
        rotationTimer = new Timer(pingPongMode);
        rotationTimer.play();
    }

    /**
     * Angles are truncated to int, which matters for mode 1 without a timer, where reversal needs
     * an exact integer match.
     */
    public void setSweepParameters(float startAngle, float endAngle, float angularVelocity) {
        this.startAngle = (int) startAngle;
        this.angleLimit = (int) endAngle;
        this.angularVelocity = angularVelocity;
    }

    public void setLastPosition(float x, float y) {
        this.lastPositionX = x;
        this.lastPositionY = y;
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }


    @Override
    public void resetEntity() {
        // Old parameters are saved before restoring, so `updateChildren` can work from the jump
        // back to the start pose.
        saveOldParameters();
        rotation = initialRotation;
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        if (polygonCollision != null) {
            polygonCollision.setPosition(position.x, position.y);
        }
        // The path is re-initialized from the restored position.
        if (pathWay != null) {
            pathWay.initialize(this, -1);
        }
        updateChildren();
    }

    @Override
    public float getLeftWithParallax() {
        // The parallax shift is (camera center − position) × factor, zero when the axis is locked.
        // Example: center x 500, position x 300, factor 0.2 gives +40 added to left.
        float factor = lockedX ? 0 : parallaxFactor;
        float cameraDeltaX = (PolygonMap.updateRect.getCenterX() - position.x) * factor;
        return left + cameraDeltaX;
    }

    @Override
    public float getRightWithParallax() {
        float factor = lockedX ? 0 : parallaxFactor;
        float cameraDeltaX = (PolygonMap.updateRect.getCenterX() - position.x) * factor;
        return right + cameraDeltaX;
    }

    @Override
    public float getTopWithParallax() {
        float factor = lockedY ? 0 : parallaxFactor;
        float cameraDeltaY = (PolygonMap.updateRect.getCenterY() - position.y) * factor;
        return top + cameraDeltaY;
    }

    @Override
    public float getBottomWithParallax() {
        float factor = lockedY ? 0 : parallaxFactor;
        float cameraDeltaY = (PolygonMap.updateRect.getCenterY() - position.y) * factor;
        return bottom + cameraDeltaY;
    }

    @Override
    public void updateFromParent(float transitionX, float transitionY, float transitionAngle, float cosAngle, float sinAngle) {
        // Order matters: translate by the parent's step, orbit around the parent using the
        // precomputed cos/sin, measure the delta against the saved old position, shift bounds and
        // collision, then rotate, push the player, update children and the grid.
        if (isFrozen) return;

        // `oldX`/`oldY` captured here are what the deltas below are measured against, so the delta
        // covers both the translation and the orbit.
        saveOldParameters();
        position.x += transitionX;
        position.y += transitionY;

        // Compute new rotated position (done once)
        float newPosX = Utility.rotateXSinCos(parent.position.x, parent.position.y, position.x, position.y, cosAngle, sinAngle);
        float newPosY = Utility.rotateYSinCos(parent.position.x, parent.position.y, position.x, position.y, cosAngle, sinAngle);

        position.x = newPosX;
        position.y = newPosY;

        // Compute delta once
        float deltaX = newPosX - oldX;
        float deltaY = newPosY - oldY;

        // Apply translation
        left += deltaX;
        right += deltaX;
        top += deltaY;
        bottom += deltaY;
        baseLeft += deltaX;
        baseRight += deltaX;
        baseTop += deltaY;
        baseBottom += deltaY;

        if (polygonCollision != null) {
            polygonCollision.translate(deltaX, deltaY);
        }

        // With a locked rotation the decoration still orbits the parent, and the player is pushed
        // without any turn.
        if (lockRotation) {
            transitionAngle = 0;
        }

        rotation += transitionAngle;

        if (polygonCollision != null) {
            // The polygon is rotated to the absolute rotation around the new center, after it was
            // translated by the same delta.
            polygonCollision.rotateAround(this.position, rotation);
        }
        pushPlayerBy(deltaX, deltaY, transitionAngle);

        updateChildren();


        // The spatial grid is refreshed only when a map instance exists and the entity has a game
        // object.
        PolygonMap instance = PolygonMap.getInstance();
        if (instance != null && gameObject != null) {
            instance.grid.updateEntity(this);
        }
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // Same parallax shift as the getters, applied to each axis separately before subtracting
        // the camera position.
        float factor = lockedX ? 0 : parallaxFactor;
        float cameraDeltaX = (PolygonMap.updateRect.getCenterX() - position.x) * factor;;
        factor = lockedY ? 0 : parallaxFactor;

        float cameraDeltaY = (PolygonMap.updateRect.getCenterY() - position.y) * factor;

        // Debug only; each edge of the bounds box is drawn in its own color, 3 units wide.
        if (Debug.collisionsAndPaths) {
            //left
            Bitmap.drawLine(polygonSpriteBatch, left + cameraDeltaX - cameraPos.x, top + cameraDeltaY - cameraPos.y, left + cameraDeltaX - cameraPos.x, bottom + cameraDeltaY - cameraPos.y, 3, 255, 255, 0, 255);
            //right
            Bitmap.drawLine(polygonSpriteBatch, right + cameraDeltaX - cameraPos.x, top + cameraDeltaY - cameraPos.y, right + cameraDeltaX - cameraPos.x, bottom + cameraDeltaY - cameraPos.y, 3, 255, 150, 0, 255);
            //top
            Bitmap.drawLine(polygonSpriteBatch, right + cameraDeltaX - cameraPos.x, top + cameraDeltaY - cameraPos.y, left + cameraDeltaX - cameraPos.x, top + cameraDeltaY - cameraPos.y, 3, 64, 224, 208, 255);
            //bottom
            Bitmap.drawLine(polygonSpriteBatch, right + cameraDeltaX - cameraPos.x, bottom + cameraDeltaY - cameraPos.y, left + cameraDeltaX - cameraPos.x, bottom + cameraDeltaY - cameraPos.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {

        // A parent with ID -1 is treated as no parent, so only a real parent can keep this
        // decoration active.
        boolean shouldUpdate = false;
        if (parent.ID != -1) {
            shouldUpdate = parent.shouldUpdateObject(r);
        }

        boolean isPathInsideMap = false;
        // The path-overlap test runs only when the parent did not already decide.
        if (!shouldUpdate) {
            if (pathWay != null)
                isPathInsideMap = isPathInMap(r);
        }

        if (shouldUpdate) return true;
        boolean b = false;
        // An entity driving a timeline for this decoration can also keep it updating.
        if (currentEntityTimeLineManager != null) {
            b = currentEntityTimeLineManager.entity.shouldUpdateObject(r);
        }
        if (b) return true;
        // At this point `shouldUpdate` and `b` are false, so the result comes down to the path
        // overlap or the base test.
        return (shouldUpdate || isPathInsideMap || b || super.shouldUpdateObject(r));
    }


    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // Only a sound that is actually playing gets the resume flag, so a sound that never
        // started stays off after waking.
        if (SoundManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSound();
            soundResumePending = true;
        }

    }

    //checks whether the bounds of the path overlap the given rect
    private boolean isPathInMap(Rect r) {
        // Strict comparisons mean a path box that only touches the rect's edge does not count; y
        // grows toward the rect's bottom.
        return (pathWay.minX < (r.getLeft() + r.getWidth()) && pathWay.maxX > r.getLeft() && pathWay.minY < r.getBottom() && pathWay.maxY > r.getTop());
    }

    @Override
    public void update() {

        // The baseline must be captured before anything moves this step, because `pushPlayer` and
        // `updateCollisionPosition` measure against it.
        lastPositionX = position.x;
        lastPositionY = position.y;
        super.update();
        updateRotation();
        updatePathMovement();
        pushPlayer();
        updateCollisionPosition();
        updateSoundState();
        updateMapBoundsState();
    }

    /**
     * Position moves by the direction vector scaled by speed, e.g. velocity (0.6,0.8) at speed 5
     * gives a step of (3,4).
     */
    private void updateVelocityFromSpeed() {
        float vel = movementSpeed;
        velocityX = vel * velocity.x;
        velocityY = vel * velocity.y;
        translate(velocityX, velocityY);
    }

    private void updatePathMovement() {
        // Without a path, whatever velocity the base class left is applied unchanged each step.
        if (pathWay != null) {
            velocity = pathWay.getNextPoint(position, velocity, movementSpeed, moveMode);
        }
        updateVelocityFromSpeed();
    }

    public void updateCollisionPosition() {
        //adjustments in the collision position
        if (polygonCollision != null) {
            // Translation uses this step's delta, while the rotation passes the absolute angle.
            polygonCollision.translate(position.x - lastPositionX, position.y - lastPositionY);
            polygonCollision.rotateAround(position, rotation);
        }
    }

    /**
     * Edge-triggered against the paint rect: `onEnterScreen` or `onExitScreen` fires once per
     * transition, not every frame inside or outside.
     */
    public final void updateMapBoundsState() {
        if (wasInsideMap) {
            if (!areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                onExitScreen();
                wasInsideMap = false;
            }
        } else {
            if (areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                onEnterScreen();
                wasInsideMap = true;
            }
        }
    }

    public final void updateSoundState() {
        // The delay timer fires a single play and is stopped, so it needs `playSound` to start it
        // again.
        if (soundDelayTimer != null && soundDelayTimer.update()) {
            soundDelayTimer.stop();
            playOnceSound();
        }
        if (soundInstanceId != -1) {
            soundCheckCounter++;
            if (soundCheckCounter > 30) {
                updateSoundVolume();
                soundCheckCounter = 0;
            }
            // Only looping sounds are resumed, and only once the combined volume is above zero;
            // otherwise the flag stays set for a later call.
            if (soundResumePending && soundLoopCount == -1) {
                if (volume * soundVolume > 0) {
                    playSound();
                    soundResumePending = false;
                }

            }
        }
    }

    public final void onEnterScreen() {
        if (soundPlayType == playOnEnter) {
            playSound();
        }
    }

    public final void onExitScreen() {
        if (soundStopType == stopOnExit) {
            stopSound();
        }
    }

    private void updateRotation() {
        previousRotation = rotation;

        // `previousRotation` is taken before any mode runs, so every mode feeds its per-step
        // change to `pushPlayer`. Mode 4 without a path falls through to continuous stepping.
        if (rotationMode == 1)
            updateRotationByMode();
        else if (rotationMode == 2)
            updateClampedRotation();
        else if (rotationMode == 4 && pathWay != null)
            alignRotationToVelocity();
        else
            updateRotationStep();

    }

    private void updateRotationByMode() {
        if (pingPongMode != 0)
            updateRotationWithTimer();
        else
            updateRotationPingPong();
    }

    public final void updateRotationWithTimer() {
        float currentAngle = Utility.normalizeAngle(rotation);

        // Rotation holds while the timer runs, the angle lies within one step past a multiple of
        // `angleInterval`, and the timer has not fired this call. Example: interval 90, velocity
        // 2, angle 90.5 gives 0.5 < 2, so it holds.
        boolean shouldWait =
                rotationTimer.isRunning()
                        && (currentAngle % angleInterval < Math.abs(angularVelocity))
                        && !rotationTimer.update();

        if (shouldWait) return;

        float newAngle = Utility.normalizeAngle(rotation += angularVelocity);

        float distance = Utility.angleDistance(newAngle, angleLimit);

        // Within one step of the limit, the sweep swaps ends and reverses. Example: start 0, limit
        // 90, velocity 2, reaching 89 gives distance 1 < 2, so the limit becomes 0, the start 89
        // and the velocity -2.
        if (distance < Math.abs(angularVelocity)) {

            angleLimit = startAngle;
            startAngle = (int) newAngle;
            angularVelocity = -angularVelocity;
        }
    }

    public final void updateRotationPingPong() {
        int newAngle = (int) Utility.normalizeAngle(rotation += angularVelocity);

        // Reversal needs the truncated normalized angle to equal `angleLimit` exactly. Example:
        // start 0, limit 10, velocity 2 reaches 10 on the fifth step, then the limit becomes 0 and
        // the velocity -2.
        if (newAngle == angleLimit) {

            angleLimit = startAngle;
            startAngle = newAngle;
            angularVelocity = -angularVelocity;
        }
    }

    private void updateClampedRotation() {
        float currentAngle = Utility.normalizeAngle(rotation);

        boolean shouldWait =
                rotationTimer.isRunning()
                        && (currentAngle % angleInterval < Math.abs(angularVelocity))
                        && !rotationTimer.update();

        if (shouldWait) return;

        float newAngle = Utility.normalizeAngle(rotation += angularVelocity);

        // The clamp compares the raw, unnormalized rotation with `maxAngle`. Example: max 45,
        // velocity 2, 44 → 46 is past the max while rising, so the rotation is set to 45 and the
        // velocity to 0.
        if (hasMaxAngle) {
            if ((rotation <= maxAngle && angularVelocity < 0) ||
                    (rotation > maxAngle && angularVelocity > 0)) {

                rotation = maxAngle;
                angularVelocity = 0;
            }
        }

        float distanceToTarget = Utility.angleDistance(newAngle, angleLimit);

        // Rotation also stops for good within one step of `angleLimit`; with velocity 0, later
        // calls leave the angle unchanged.
        if (distanceToTarget < Math.abs(angularVelocity)) {
            angularVelocity = 0;
        }
    }

    public final void alignRotationToVelocity() {
        float targetAngle;

        // Purely vertical motion gives 90 when velocity.y ≤ 0 and -90 otherwise.
        if (velocity.x == 0) {
            targetAngle = (velocity.y <= 0) ? 90 : -90;
        } else {

            float slope = Math.abs(velocity.y / velocity.x);
            targetAngle = Utility.atanDeg(slope);

            // When x and y have the same sign the angle is negated, e.g. velocity (1,1) gives
            // slope 1, 45°, then -45.
            if (velocity.x * velocity.y > 0)
                targetAngle = -targetAngle;

            float delta = rotation - targetAngle;
            // A gap over 180 degrees shifts the target down by 360, so the ease below takes the
            // shorter way when the rotation is the larger value.
            if (Math.abs(delta) > 180)
                targetAngle -= 360;

        }

        // Eases with a 0.05 factor each call rather than snapping, so turns on the path are
        // smoothed over many frames.
        rotation = Utility.lerp(rotation, targetAngle, 0.05f);
    }


    public final void updateRotationStep() {
        float currentAngle = Utility.normalizeAngle(rotation);

        // Same hold rule as the sweep modes, but with no limit: the angle keeps growing by
        // `angularVelocity`.
        boolean shouldWait =
                rotationTimer.isRunning()
                        && (currentAngle % angleInterval < Math.abs(angularVelocity))
                        && !rotationTimer.update();

        if (shouldWait) return;

        rotation += angularVelocity;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // `offsetY` gets the cosine and `offsetX` the sine of the rotation before the base paint
        // uses them.
        offsetY = Utility.cosDeg(rotation);
        offsetX = Utility.sinDeg(rotation);
        super.paint(polygonSpriteBatch, cameraPos);
        drawBounds(polygonSpriteBatch, cameraPos);
        if (pathWay != null) pathWay.debugDraw(polygonSpriteBatch, cameraPos);
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
        if (pathWay == null) return;
        // In move mode 3 the collision polygon is reset when the path ends.
        if (polygonCollision != null && moveMode == 3) {
            polygonCollision.reset();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String ruleName, String value) {
        super.onSwitchEvent(aSwitch, ruleName, value);
        // Any value other than a case-insensitive "true" clears `restrictX`; without a collision
        // polygon the rule has no effect.
        if (ruleName.equalsIgnoreCase("restrictX")) {
            boolean restrict = Boolean.parseBoolean(value);
            if (polygonCollision != null) {
                polygonCollision.restrictX = restrict;
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String ruleName, float value) {
        super.onSwitchEvent(aSwitch, ruleName, value);
        if (ruleName.equalsIgnoreCase("speed")) {
            this.movementSpeed = value;
        }
        if (ruleName.equalsIgnoreCase("angularVelocity")) {
            this.angularVelocity = value;
        }
        if (ruleName.equalsIgnoreCase("sweepAngle")) {
            this.angleLimit = (int) value;
        }
        // -999 marks "no value" for several rules here; "maxAngle" also becomes the sweep limit.
        if (ruleName.equalsIgnoreCase("maxAngle") && value != -999) {
            hasMaxAngle = true;
            angleLimit = maxAngle = (int) value;
        }
        if (ruleName.equalsIgnoreCase("reverseDirection") && velocity != null) {
            if (pathWay != null) {
                velocity = pathWay.getReversedVelocity();
            }
        }
        if (ruleName.equalsIgnoreCase("direction") && velocity != null) {
            if (pathWay != null) {
                int v = (int) value;
                // A value other than ±1 is reported, but it is still passed to `setDirection`.
                if (Math.abs(v) != 1) {
                    GameError.reportError(aSwitch.name + " is setting direction of " + name + " as " + v + ". Can either be 1 or -1", 1);
                }
                pathWay.setDirection((int) value);
            }
        }
        if (ruleName.equalsIgnoreCase("ignoreEnemy") && value != -999) {
            // Expects a collision polygon to be attached; the value itself is ignored beyond the
            // -999 check.
            polygonCollision.ignoreEnemy = true;
        }

        if (ruleName.equalsIgnoreCase("posX") && value != -999) {
            boolean shouldUpdate = true;

            // If the same switch also carries a posY rule, the refresh is left to the posY
            // handler, so children, path and collision update once with both coordinates.
            for (int i = 0; i < aSwitch.getRules().length; i++) {
                if (aSwitch.getRules()[i].getName().equals("posY")) {
                    shouldUpdate = false;
                }
            }
            if (shouldUpdate)
                saveOldParameters();
            initialPosition.x = value;
            if (shouldUpdate) {
                updateChildren();
                if (pathWay != null) {
                    pathWay.initialize(this, -1);
                }
                if (polygonCollision != null)
                    updateCollisionPosition();
            }
        }
        if (ruleName.equalsIgnoreCase("posY") && value != -999) {
            saveOldParameters();
            // posY is stored negated; only `initialPosition` changes, and the current position is
            // left to the path and children updates.
            initialPosition.y = -value;
            updateChildren();
            if (pathWay != null) {
                pathWay.initialize(this, -1);
            }
            if (polygonCollision != null)
                updateCollisionPosition();
        }
        if (ruleName.equalsIgnoreCase("playSound")) {
            // Zero stops the sound and cancels any pending resume, so it stays off; any other
            // value plays it, with the delay if one is set.
            if (value == 0) {
                stopSound();
                soundResumePending = false;
            } else {
                playSound();
            }
        }
        if (pathWay != null && ruleName.equalsIgnoreCase("changePos") && value != -999) {
            // Snaps the decoration to the path start, then brings children and the collision
            // along.
            saveOldParameters();
            pathWay.snapToStart();
            updateChildren();
            if(polygonCollision != null) updateCollisionPosition();
        }
    }

    public final void loadSoundSettings(EntityMapInfo eMapInfo) {
        String soundPath = eMapInfo.attributes.get("soundPath");
        // Without "soundPath" every sound field keeps its default, and the sound id stays 0.
        if (soundPath != null) {
            soundId = PlatformService.hashString(soundPath);
            SoundManager.loadSound(soundId, soundPath);
            String playType = eMapInfo.attributes.getOrDefault("soundPlayType", "switch");
            // Any value other than "enterScreen" means "play on switch"; likewise for the stop
            // type. Non-numeric loop, volume, pitch or delay text makes the parse calls throw
            // NumberFormatException.
            soundPlayType = playType.equals("enterScreen") ? playOnEnter : playOnSwitch;
            String stopType = eMapInfo.attributes.getOrDefault("soundStopType", "switch");
            soundStopType = stopType.equals("exitScreen") ? stopOnExit : stopOnSwitch;
            String loops = eMapInfo.attributes.getOrDefault("soundLoopCount", "1");
            soundLoopCount = Integer.parseInt(loops);
            String volume = eMapInfo.attributes.getOrDefault("soundVolume", "1");
            soundVolume = Float.parseFloat(volume);
            String pitch = eMapInfo.attributes.getOrDefault("soundPitch", "0");
            soundPitch = Float.parseFloat(pitch);
            String soundPlayDelay = eMapInfo.attributes.getOrDefault("soundPlayDelayTime", "0");
            float delayTime = Float.parseFloat(soundPlayDelay);

            if (delayTime != 0) {
                soundDelayTimer = new Timer(delayTime);
            }
        }
    }

    public final void playSound() {
        // With a delay configured, playback waits for the timer; otherwise it starts now.
        if (soundDelayTimer != null) {
            soundDelayTimer.play();
        } else {
            playOnceSound();
        }
    }

    private void playOnceSound() {
        Sound s = SoundManager.getSound(soundId);
        // An instance that is still playing is not started again. The new instance id arrives
        // later through `onSound`, so checks made before that use the old id.
        if (!s.isPlaying(soundInstanceId)) {
            String logMessage = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            // The final volume is the entity volume times the configured sound volume; only a loop
            // count of -1 asks for looping.
            SoundManager.playSoundAsync(soundId, volume * soundVolume, soundLoopCount == -1, logMessage, this);
        }
    }

    public final void stopSound() {
        SoundManager.stopSoundInstance(soundId, soundInstanceId);
    }

    @Override
    public void onSound(int soundId, long instanceId, float pitch) {
        // Stores the id used later for stopping, volume updates and the playing checks.
        soundInstanceId = instanceId;
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Repeats the movement half of `update` after the cinematic timeline has run, using the
        // baseline captured before it; rotation is not advanced here.
        updatePathMovement();
        pushPlayer();
        updateCollisionPosition();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Captures the baseline that the after-timeline step measures player and collision
        // movement against.
        lastPositionX = position.x;
        lastPositionY = position.y;
        previousRotation = rotation;
    }


    @Override
    public void printDecoPolySounds() {

        Sound sound;
        // Logs at level 32 only when an instance id is known and that instance is still playing.
        if (soundInstanceId != -1) {
            sound = SoundManager.getSound(soundId);
            if (sound != null && sound.isPlaying(soundInstanceId)) {
                String logMessage = "LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path;
                Debug.logWithLevel(logMessage, (short) 32);
            }
        }
    }

    public final void updateSoundVolume() {
        Sound sound = SoundManager.getSound(soundId);
        if (sound.isPlaying(soundInstanceId)) {
            // Pushes the combined volume to the live instance; at zero or below the sound is
            // stopped and marked for resume once it is audible again.
            sound.updateInstanceVolume(soundInstanceId, volume * soundVolume);
            if (volume * soundVolume <= 0) {
                stopSound();
                soundResumePending = true;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks a nested call during teardown and is cleared at the end, so a later call
        // runs again.
        if (isDeallocating3) return;
        isDeallocating3 = true;
        if (polygonCollision != null)
            polygonCollision.dispose();
        polygonCollision = null;
        if (initialPosition != null)
            initialPosition.dispose();
        initialPosition = null;
        if (rotationTimer != null)
            rotationTimer.dispose();
        rotationTimer = null;
        if (soundDelayTimer != null) soundDelayTimer.dispose();
        soundDelayTimer = null;
        // Owned collision, point and timers are disposed and nulled before the base class tears
        // down the rest.
        super._deallocateClass();
        isDeallocating3 = false;
    }

}
