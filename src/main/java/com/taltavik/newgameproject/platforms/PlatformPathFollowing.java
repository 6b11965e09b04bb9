/*
 * Runs a map platform that can follow a path, spin, carry the player and hold other objects as
 * children. Each update saves the old pose, turns the platform by its rotation mode, steps it
 * along pathWay by velocity times movementSpeed, moves a rider, advances the Spine animation and
 * refreshes the collision bounds. Objects landing on top are added as children and snapped to the
 * spine surface. saveOldParameters must run before any move and updateChildren after it, because
 * children are shifted by the difference between the two. Map attributes set the speed, angles,
 * path and rotation modes, skeleton, and bullet layer once at construction.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class PlatformPathFollowing extends GameObject {

    public int rotationType; // 1 pingPong, 2 once, 3 loop, 4 follow path direction
    public float destinationAngle;
    /**
     * Holds last frame's path movement; applyVelocity writes it and the rider is shifted by it.
     */
    public float deltaX;
    public float deltaY;
    public float startAngle;
    public float angularVelocity;
    /**
     * Holds rotation before this frame's angularVelocity step; carryPlayer turns the rider by
     * rotation minus this.
     */
    public float previousRotation;
    public Bone bone;
    public int pathType;
    public Constants.PlatformType platformType;
    /**
     * Cleared at the end of every update, so it must be set again before each update for the rider
     * to be moved.
     */
    public boolean playerRiding;
    /**
     * True when the collision overlapped the player at the last check; it limits the landing
     * animation to the first frame of contact and is cleared once the player leaves the ground.
     */
    public boolean playerCollided;
    public boolean deallocating = false;

    public Point initialPosition;

    public PlatformPathFollowing(EntityMapInfo eme, int type) {
        super(301, eme);
        ID = 301;
        isPlatform = true;
        this.type = type;
        // Copies position rather than aliasing it, so reset() restores the spawn spot.
        initialPosition = new Point();
        initialPosition.x = position.x;
        initialPosition.y = position.y;
        initialPosition.z = position.z;
        velocity = new Point();
        loadProperties(eme.attributes);
        setAnimation();
        if (this.type == 1) {
            animation.play(Constants.PLATFORM_TYPE_1_IDLE, false, -1);
        } else {
            animation.play(Constants.PLATFORM_IDLE, false, -1);
        }
        // Advances the idle animation four frames before the CollisionSpine is built, so the
        // collision shape is taken from the skeleton as posed after those frames.
        animation.advance();
        animation.advance();
        animation.advance();
        animation.advance();
        collision = new CollisionSpine(animation.skeleton.skeleton);
        // Needs collision to exist, so it must stay after the CollisionSpine is built.
        setBulletCollision(eme.attributes);
        collision.updateBounds();
    }

    /**
     * With a spin, the rider is turned around the platform position; without one it is only
     * shifted by the frame's move plus 1 on y, the direction onCollision treats as falling.
     */
    private void updateRider() {
        if (playerRiding) {
            if (angularVelocity != 0) {
                carryPlayer();
            } else {
                ViewGameplay.player.placeAt(ViewGameplay.player.position.x + deltaX, ViewGameplay.player.position.y + deltaY + 1);
            }
            handlePlayerCollision();
        }
    }

    private void moveAlongPath() {

        // The returned vector is scaled by movementSpeed in applyVelocity, not here.
        velocity = pathWay.getNextPoint(position, velocity, movementSpeed, pathType);
    }

    /**
     * Places the bone on an ellipse 5 wide and 4 tall around its parent, pointing at the player;
     * e.g. an angle of 0 gives (5, 0).
     */
    private void aimBoneAtPlayer() {
        double angle = (float) Utility.negatedAngleBetween(position, ViewGameplay.player.position);

        float _x = Utility.cosDeg((float) angle) * 5;
        float _y = Utility.sinDeg((float) angle) * 4;

        bone.setX(_x);
        bone.setY(_y);
    }

    private void loadProperties(DictionaryKeyValue attributes) {

        // Parsed as floats, so a fractional "movementSpeed", "destinationAngle" or
        // "startAngle" is accepted.
        movementSpeed = Float.parseFloat((String) (attributes.getOrDefault("movementSpeed", "2")));

        angularVelocity = Float.parseFloat((String) (attributes.getOrDefault("angularVelocity", "0")));

        destinationAngle = Float.parseFloat((String) (attributes.getOrDefault("destinationAngle", "0")));

        startAngle = Float.parseFloat((String) (attributes.getOrDefault("startAngle", "0")));

        // The start angle applies only to spinning platforms; a still one keeps its rotation.
        if (angularVelocity != 0) {
            rotation = startAngle;
        }

        String t = (String) (attributes.getOrDefault("levelType", "Default"));

        if (t.equals("RAFT")) {
            platformType = Constants.PlatformType.PLATFORM_RAFT;
        } else {
            platformType = Constants.PlatformType.PLATFORM_ISLAND;
        }

        // Any unknown rotationType string, or none, gives mode 4, turning towards the movement
        // direction.
        String value = entityMapInfo.attributes.get("rotationType");
        if (value != null) {
            if (value.equalsIgnoreCase("once")) {
                rotationType = 2;
            } else if (value.equalsIgnoreCase("pingPong")) {
                rotationType = 1;
            } else if (value.equalsIgnoreCase("loop")) {
                rotationType = 3;
            } else {
                rotationType = 4;
            }
        } else {
            rotationType = 4;
        }

        // Maps pingPong to 1, once to 2 and anything else to 0; getNextPoint receives this value.
        String platformMovement = entityMapInfo.attributes.getOrDefault("pathType", "loop");

        if (platformMovement.equalsIgnoreCase("pingPong")) {
            setPathType(1);
        } else if (platformMovement.equalsIgnoreCase("once")) {
            setPathType(2);
        } else {
            setPathType(0);
        }

        // Only the presence of the key matters; its value is never read.
        if (attributes.containsKey("skippable")) {
            platform_canBeSkipped = true;
        }
    }

    private void setBulletCollision(DictionaryKeyValue attributes) {
        if (attributes.containsKey("ignoreBullets")) {
            collision.setLayerName("bulletIgnorePlatform");
        } else {
            collision.setLayerName("bulletCollidePlatform");
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    /**
     * Any finished track, such as the one-shot land animation, sends the platform back to its idle
     * animation.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (type == 1) {
            animation.play(Constants.PLATFORM_TYPE_1_IDLE, false, -1);
        } else {
            animation.play(Constants.PLATFORM_IDLE, false, -1);
        }
    }

    /**
     * Drops only the path and the rider flag; the skeleton and collision stay.
     */
    @Override
    public void deallocate() {
        pathWay = null;
        playerRiding = false;
        return;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * A bullet takes 999 damage through this object's damage field, which is zeroed straight after
     * so the platform deals none otherwise. Other objects are caught only when they are not one of
     * the listed IDs, have no path of their own, and have a bottom (y plus half height) above the
     * spine's top plus 15. Always returns false.
     */
    @Override
    public boolean onCollision(GameObject obj) {
        if (obj.isBullet) {
            damage = 999;
            obj.takeDamage(this);
            damage = 0;
        } else if (obj.ID != 100 && obj.ID != 301 && obj.ID != 9992 && obj.ID != 337 && obj.ID != 342
                && obj.ID != 92 && obj.pathWay == null && (obj.position.y + (obj.collision.getHeight() / 2) < (collision.spine.getMinY() + 15))) {
            // Positive y is treated as falling, so only downward speed is zeroed and upward speed
            // is kept.
            if (obj.velocity.y > 0) {
                obj.velocity.y = 0;
            }
            obj.isOnGround = true;
            // Once added as a child, the object is moved with the platform whenever updateChildren
            // runs.
            addChild(obj);
            snapObjectToSpine(obj, (CollisionSpine) collision, obj.position.y + (obj.collision.getHeight() / 2));
        }
        return false;
    }

    /**
     * Picks the spine y value at the object's x that is nearest its current bottom and sets the
     * bottom 2 units past it; e.g. range {100, 140} with bottom 105 gives yLevel 100 and a new
     * bottom of 102. Nothing changes when the spine has no range at that x.
     */
    private void snapObjectToSpine(GameObject object, CollisionSpine spine, float playerFloor) {
        float[] yRange = spine.getYRange(object.position.x);
        if (yRange != null) {
            float yLevel = Utility.closestValue(yRange, playerFloor);
            object.position.y = yLevel - object.collision.getHeight() / 2 + 2;
        }

    }

    @Override
    public void onExternalEvent(int event, Entity sender) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String message, float state) {
        if (message.equalsIgnoreCase("speed")) {
            this.movementSpeed = state;
        }

        if (message.equalsIgnoreCase("scale")) {
            this.setScale(state);
        }

        // The old pose is saved before the change and children are updated after, so riders turn
        // with the platform.
        if (message.equalsIgnoreCase("rotation")) {
            saveOldParameters();
            this.rotation = state;
            updateChildren();
        }

        // Without a path, posX and posY move the platform directly, and posY is negated before it
        // is stored; a state of -999 is ignored. With a path, only changePos acts, sending the
        // platform back to the path start.
        if (this.pathWay == null) {
            if (message.equalsIgnoreCase("posX") && state != -999f) {
                saveOldParameters();
                this.position.x = state;
                updateChildren();
            }

            if (message.equalsIgnoreCase("posY") && state != -999f) {
                saveOldParameters();
                this.position.y = -state;
                updateChildren();
            }
        } else {
            if (message.equalsIgnoreCase("changePos") && state != -999f) {
                saveOldParameters();
                this.pathWay.snapToStart();
                updateChildren();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, cameraPosition);

        // The tint is set after drawing, so it takes effect from the next paint.
        if (tintColor != null) {
            animation.skeleton.skeleton.setColor(tintColor);
        }

        drawBounds(spriteBatch, cameraPosition);

        if (pathWay != null) {
            pathWay.debugDraw(spriteBatch, cameraPosition);
        }

        if (collision != null) {
            collision.debugRender(spriteBatch, cameraPosition);
        }
    }

    /**
     * Restores the spawn position, scale 1 and rotation 0, rebuilds the collision from the
     * skeleton with its bullet layer and restarts the path. Children are then shifted by the
     * difference from the saved pose.
     */
    @Override
    public void reset() {
        super.reset();
        saveOldParameters();
        this.position.x = initialPosition.x;
        this.position.y = initialPosition.y;
        this.position.z = initialPosition.z;

        this.setScale(1);
        this.rotation = 0;

        this.animation.skeleton.skeleton.getRootBone().setScale(1);
        this.collision = new CollisionSpine(this.animation.skeleton.skeleton);
        setBulletCollision(entityMapInfo.attributes);
        this.collision.updateBounds();
        if (this.pathWay != null) {
            pathWay.initialize(this, -1);
        }
        updateChildren();
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Records x, the vertical centre of the spine bounds (or position.y without collision) and
     * rotation as the baseline updateChildren compares against; e.g. bounds 100..160 give oldY
     * 130. Does nothing when there are no children.
     */
    @Override
    public void saveOldParameters() {

        if (childrenList == null) {
            return;
        }

        float centerY = position.y;
        if (collision != null) {
            centerY = collision.spine.getMinY() + (collision.spine.getMaxY() - collision.spine.getMinY()) / 2;
        }

        oldX = position.x;
        oldY = centerY;
        oldRotation = rotation;
    }

    /**
     * Order matters: the old pose is saved before any move, updateRotation sets previousRotation
     * before carryPlayer reads it, and applyVelocity fills deltaX and deltaY before the rider is
     * moved.
     */
    @Override
    public void update() {
        saveOldParameters();

        updateRotation();

        if (pathWay != null) {
            moveAlongPath();
            applyVelocity();
        }

        updateRider();

        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        if (platformType == Constants.PlatformType.PLATFORM_EGG) {
            aimBoneAtPlayer();
        }

        // Leaving the ground clears playerCollided, so the next landing plays the land animation
        // again.
        if (!ViewGameplay.player.isOnGround) {
            playerCollided = false;
        }

        if (collision != null) {
            collision.updateBounds();
        }

        playerRiding = false;
    }

    /**
     * Sends each child the change since saveOldParameters: x shift, centre-y shift, and angle
     * change with its sine and cosine. It must measure the centre the same way as
     * saveOldParameters, or children would drift.
     */
    @Override
    public void updateChildren() {

        if (childrenList == null) {
            return;
        }

        float centerY = position.y;
        if (collision != null) {
            centerY = collision.spine.getMinY() + (collision.spine.getMaxY() - collision.spine.getMinY()) / 2;
        }

        float deltaX = position.x - oldX;
        float deltaY = centerY - oldY;
        float deltaAngle = (rotation - oldRotation);
        float cosAngle = Utility.cosDeg(deltaAngle);
        float sinAngle = Utility.sinDeg(deltaAngle);
        for (int i = 0; i < childrenList.count(); i++) {
            (childrenList.get(i)).updateFromParent(deltaX, deltaY, deltaAngle, sinAngle, cosAngle);
        }
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    /**
     * E.g. velocity (0.6, -0.8) at speed 2 moves the platform by (1.2, -1.6).
     */
    private void applyVelocity() {
        deltaX = velocity.x * movementSpeed;
        deltaY = velocity.y * movementSpeed;
        position.x += deltaX;
        position.y += deltaY;
    }

    /**
     * Type 3 uses the raft skeleton; every other type uses the normal one.
     */
    private void setAnimation() {
        if (type == 3) {
            BitmapCacher.loadRaftPlatform();
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.raftPlatform));
        } else {
            BitmapCacher.loadNormalPlatform();
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.normalPlatform));
        }
    }

    public final void stopAtDestination() {
        // Stops once rotation is within half a step of a multiple of destinationAngle (0 when
        // destinationAngle is 0).
        float target = destinationAngle == 0 ? 0 : Math.round(rotation / destinationAngle) * destinationAngle;
        // E.g. destinationAngle 90, rotation 181, angularVelocity 4 gives target 180 and gap 1 ≤
        // 2, so spinning stops and rotation stays at 181.
        if (Math.abs(rotation - target) <= Math.abs(angularVelocity) / 2) {
            angularVelocity = 0;
        }
    }

    public final void reverseRotation() {
        float normalizedRotation = Utility.normalizeAngle(rotation);
        // Swaps start and destination and flips direction when the normalised angle is within half
        // a step of the destination.
        float gap = Math.abs(normalizedRotation - destinationAngle) % 360;
        // The smaller of gap and 360 minus gap is the distance around the circle, so a gap of 359
        // counts as 1. E.g. start 0, destination 90, velocity 3: at 90 the ends swap to start 90,
        // destination 0 and velocity -3.
        if (Math.min(gap, 360 - gap) <= Math.abs(angularVelocity) / 2) {
            destinationAngle = startAngle;
            startAngle = normalizedRotation;
            angularVelocity = -angularVelocity;
        }
    }

    /**
     * Shifts the player by this frame's path move, turns its bottom-centre point around the
     * platform position by this frame's rotation change, and places the player with its bottom at
     * that point. Needs updateRotation and applyVelocity to have run this frame.
     */
    public final void carryPlayer() {

        float playerPositionX = ViewGameplay.player.position.x + deltaX;
        float playerPositionY = ViewGameplay.player.position.y + deltaY + ViewGameplay.player.collision.getHeight() / 2;

        float rotatedX = Utility.rotateX(position.x, position.y, playerPositionX, playerPositionY, rotation - previousRotation);
        float rotatedY = Utility.rotateY(position.x, position.y, playerPositionX, playerPositionY, rotation - previousRotation) - ViewGameplay.player.collision.getHeight() / 2;

        ViewGameplay.player.placeAt(rotatedX, rotatedY);

    }

    public final void updateRotation() {
        previousRotation = rotation;
        rotation += angularVelocity;

        // Mode 3 (loop) has no check, so rotation keeps adding angularVelocity.
        if (rotationType == 1) {
            reverseRotation();
        } else if (rotationType == 2) {
            stopAtDestination();
        } else if (rotationType == 4) {
            // turn towards the direction of movement
            if (angularVelocity != 0 && (velocity.x != 0 || velocity.y != 0)) {
                // atan2 of -vy and vx gives the heading in 0..360, e.g.
                // velocity (1,1) gives 315.
                float angle = (float) Math.toDegrees(Math.atan2(-velocity.y, velocity.x));
                if (angle < 0) {
                    angle = 360 + angle;
                }
                // Subtracting 360 lets the lerp cross 0 when rotation and heading sit on opposite
                // sides of it; e.g. rotation 10 with heading 315 aims at -45.
                if (Math.abs(rotation - angle) > 180) {
                    angle = angle - 360;
                }
                // Eases 1% of the way towards the heading each frame, on top of the
                // angularVelocity step.
                rotation = Utility.lerp(rotation, angle, 0.01f);
            }
        }
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    /**
     * On the first frame of contact, plays the land animation once and pushes the player 10 along
     * y, or 5 for type 3. It then records the overlap so later frames skip that.
     */
    public void handlePlayerCollision() {

        if (!playerCollided) {
            if (type == 1) {
                animation.play(Constants.PLATFORM_TYPE_1_LAND, false, 1);
                ViewGameplay.player.position.y += 10;
            } else {
                animation.play(Constants.PLATFORM_LAND, false, 1);
                if (type == 3) {
                    ViewGameplay.player.position.y += 5;
                } else {
                    ViewGameplay.player.position.y += 10;
                }
            }
        }
        ViewGameplay.player.clearCollisions();
        playerCollided = collision.collidesWith(ViewGameplay.player.collision);
    }

    /**
     * The deallocating flag makes a nested call return while teardown runs, and it is reset
     * afterwards so a later call works again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;

        bone = null;
        platformType = null;
        if (initialPosition != null) {
            initialPosition.dispose();
        }
        initialPosition = null;
        super._deallocateClass();
        deallocating = false;
    }

}
