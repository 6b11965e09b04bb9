/*
 * A platform that moves vertically by movementSpeed each frame and wraps around the camera view.
 * Moving down past the view bottom, it reappears one animation height above the view top. Moving
 * up past four heights above the top, it reappears one height below the bottom. Each wrap waits on
 * spawnTimer. It carries the player and plays a step-on animation on the first contact. In
 * onCollision, other objects without a pathWay that land on its top are snapped onto its spine
 * outline and added as children. Bullets it touches are handed lethal damage. reset restores the
 * start position, scale, timer and collision.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class PlatformLift extends GameObject {

    public Timer spawnTimer;
    public Bone bone;
    public Constants.PlatformType platformType;
    public float initialX, initialY, initialZ;
    public boolean playerOnLift;
    public boolean playerCollided;
    public int animationHeight;

    public boolean isDeallocating = false;

    public PlatformLift(EntityMapInfo mapInfo) {
        super(307, mapInfo);
        ID = 307;
        isPlatform =true;
        // The start coordinates are saved before anything moves the lift, so reset can return it
        // there.
        initialX = position.x;
        initialY = position.y;
        initialZ = position.z;
        // loadProperties runs before setAnimation and only reads attributes; the CollisionSpine
        // needs the skeleton that setAnimation creates.
        loadProperties(mapInfo.attributes);
        setAnimation();
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.updateBounds();
        setBulletCollision(mapInfo.attributes);
        updateObjectBounds();
    }

    private void carryPlayer() {
        if (playerOnLift) {
            Player player = ViewGameplay.player;
            // The player moves one unit more than the lift: at movementSpeed 1 they shift 2 per
            // frame.
            player.placeAt(player.position.x, player.position.y + movementSpeed + 1);

            // The contact check runs only while playerOnLift is set.
            checkPlayerOnLift();
        }
    }

    private void loadProperties(DictionaryKeyValue attributes) {
        platformType = Constants.PlatformType.PLATFORM_ISLAND;
        movementSpeed = Float.parseFloat((String) attributes.getOrDefault("movementSpeed","1"));
        float delay = Float.parseFloat((String) attributes.getOrDefault("spawnTimer","1"));
        // Every call builds and starts a new timer, so a reset also restarts the wrap delay.
        spawnTimer =new Timer(delay);
        spawnTimer.play();
        if (attributes.containsKey("skippable")) {
            platform_canBeSkipped = true;
        }
    }

    private void setBulletCollision(DictionaryKeyValue attributes) {
        if (attributes.containsKey("ignoreBulllets")) {
            collision.setLayerName("bulletIgnorePlatform");
        } else {
            collision.setLayerName("bulletCollidePlatform");
        }
    }

    private void setAnimation() {
        BitmapCacher.loadNormalPlatform();
        animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.normalPlatform));
        animation.play(Constants.PLATFORM_IDLE, false, -1);
        animation.advance();
        // Twice the animation height, stored but not read in this class.
        animationHeight = animation.getHeight() * 2;
    }


    @Override
    public void resetGameObject() {
    }

    public final void wrapAround() {
        // A negative speed moves the lift up (y decreasing), so it wraps to the bottom; zero or
        // positive wraps to the top.
        if (movementSpeed < 0)
            wrapToBottom();
        else
            wrapToTop();
    }

    public final void wrapToTop() {
        // Bottom edge test; the reset places the lift above the view top.
        if (position.y > CameraController.getViewBottom()) {
            // spawnTimer is updated only while the lift is past the edge.
            if (spawnTimer.update()) {
                position.y = CameraController.getViewY() - animation.getHeight();
                if (playerOnLift) {
                    playerOnLift = false;
                    // A rider is released and marked airborne so it does not ride the lift through
                    // the jump.
                    ViewGameplay.player.isOnGround = false;
                }
            }
        }
    }

    public final void wrapToBottom() {
        // With viewY 0 and height 50, the lift wraps once y < -200 and reappears at viewBottom +
        // 50.
        if (position.y < CameraController.getViewY() - animation.getHeight() * 4) {
            if (spawnTimer.update()) {
                if (playerOnLift) {
                    playerOnLift = false;
                    ViewGameplay.player.isOnGround = false;
                }
                position.y = CameraController.getViewBottom() + animation.getHeight();
            }
        }
    }

    public void checkPlayerOnLift() {
        if(!playerCollided){
            // On the first contact the step-on animation plays and the player is pushed 10 units
            // down.
            animation.play(Constants.PLATFORM_STEP_ON, false, 1);
            ViewGameplay.player.position.y += 10;
        }
        ViewGameplay.player.clearCollisions();
        playerCollided =collision.collidesWith(ViewGameplay.player.collision);
    }

    @Override
    public void animationEvent(int index, float trackTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int track) {
        if (track == Constants.PLATFORM_STEP_ON) {
            // When the step-on animation finishes, the idle animation resumes.
            animation.play(Constants.PLATFORM_IDLE, false, -1);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect bounds) {
        // Vertical range widened by three animation heights each way so the lift is kept while just off
        // screen.
        return (left < bounds.getRight() &&
                right > bounds.getLeft() &&
                top < bounds.getBottom() + (animation.getHeight() * 3) &&
                bottom > bounds.getTop() - (animation.getHeight() * 3));
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean onCollision(GameObject collider) {
        if (collider.isBullet) {
            // The damage is set to 999 only for the takeDamage call and then back to 0; every
            // collision returns false.
            damage = 999;
            collider.takeDamage(this);
            damage = 0;
        } else {
            // Objects with these IDs are never seated on the lift.
            switch (collider.ID) {
                case 100:
                case 301:
                case 9992:
                    break;
                default:
                    if (collider.pathWay == null) {
                        // Treats the collider as landing when its centre y plus half its height is
                        // above the outline's minimum y plus 15: with a minimum y of 100, a value
                        // of 110 passes and 120 does not.
                        if (collider.position.y + collider.collision.getHeight() / 2f < collision.spine.getMinY() + 15) {
                            collider.velocity.y = 0;
                            collider.isOnGround = true;
                            // The collider is zeroed, grounded and added as a child before its y
                            // is snapped.
                            addChild(collider);
                            snapObjectToSpline(collider, (CollisionSpine) collision, collider.position.y + (collider.collision.getHeight() / 2f));
                        }

                    }
                    break;
            }
        }
        return false;
    }

    private void snapObjectToSpline(GameObject object, CollisionSpine spline, float y) {
        // When getYRange returns null, the object is left where it is.
        float[] splineX = spline.getYRange(object.position.x);
        if (splineX != null) {
            float distToClosest = Utility.closestValue(splineX, y);
            // The result of closestValue is used as the surface y. With a surface at 100 and a
            // height of 40, y becomes 100 - 20 + 2 = 82, which puts its bottom edge 2 units below
            // the surface.
            object.position.y =distToClosest  - object.collision.getHeight() / 2f + 2;
        }
    }

    @Override
    public void onExternalEvent(int eventType, Entity entity) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPosition);
        if (tintColor != null)animation.skeleton.skeleton.setColor(tintColor);
        if (collision != null)
            collision.debugRender(polygonSpriteBatch, cameraPosition);
        drawBounds(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void update() {
        // The lift moves first, then wraps, and carryPlayer uses the post-wrap position.
        position.y += movementSpeed;
        wrapAround();
        carryPlayer();
        animation.advance();
        // The root bone copies the object's scale every frame, so setScale changes are reflected
        // in the skeleton.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        if(!ViewGameplay.player.isOnGround){
            // An airborne player clears playerCollided, which arms the step-on animation for the
            // next landing.
            playerCollided=false;
        }
        if (collision != null)
            collision.updateBounds();
        // playerOnLift is cleared every frame, so it must be set again before update for the
        // player to be carried.
        playerOnLift = false;
    }

    @Override
    public void reset() {
        super.reset();
        // Reloading the properties replaces spawnTimer and rereads the speed; the scale is then
        // reset on both the object and the root bone.
        loadProperties(entityMapInfo.attributes);
        position.x = initialX;
        position.y = initialY;
        position.z = initialZ;
        setScale(1);
        animation.skeleton.skeleton.getRootBone().setScale(1);
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.updateBounds();
        setBulletCollision(entityMapInfo.attributes);
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry during teardown and is cleared at the end.
        if (isDeallocating) return;
        isDeallocating = true;

        platformType = null;
        if (spawnTimer != null) spawnTimer.dispose();
        spawnTimer = null;
        bone = null;
        super._deallocateClass();
        isDeallocating = false;
    }
}
