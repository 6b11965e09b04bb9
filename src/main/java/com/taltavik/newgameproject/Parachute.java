/*
 * A falling map object drawn with a Spine animation. The constructor loads the shared CSV config
 * once, caches the parachute skeleton, takes gravity and maximum downward velocity from map
 * attributes or from that config, and starts the IDLE animation. Each update applies gravity,
 * snaps to the ground through alignToGround while it has no children, requests LAND when on the
 * ground, and, when not idle, shifts by SimpleObject's speedLimit. The object removes itself when
 * DEPLOY or LAND completes. alignToGround is static and works on any GameObject.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class Parachute extends GameObject {


    public static Bitmap image;
    public static ConfigrationAttributes attributes;
    public boolean disposing = false;

    public Parachute(EntityMapInfo entityMapInfo) {
        super(111, entityMapInfo);

        loadConfig();
        BitmapCacher.loadParachute();
        applyConfig(entityMapInfo.attributes);
        createAnimation();
    }

    /**
     * Probes the point at the bottom centre of the object's collision. The intersection array is
     * read as pairs of a y value followed by an angle, and the pair whose y is nearest position.y
     * is chosen. Example: with position.y 100 and intersections {140, 10, 90, 0}, the distances
     * are 40 and 10, so index 2 wins with y 90 and angle 0.
     */
    public static void alignToGround(GameObject object) {
        float alignmentPointX;
        float alignmentPointY;

        alignmentPointX = object.position.x;
        alignmentPointY = object.position.y + object.collision.getHeight() / 2;

        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAtMasked(alignmentPointX, alignmentPointY, CollisionPoly.FLAG_HURT_NO_COLLISION);
        if (polygon != null) {
            float[] intersections = polygon.getYIntersectionsExtended(alignmentPointX);
            float vecY = Math.abs(object.position.y - intersections[0]);
            int vecI = 0;
            for (int i = 2; i < intersections.length; i += 2) {
                float distance = Math.abs(object.position.y - intersections[i]);
                if (distance < vecY) {
                    vecY = distance;
                    vecI = i;
                }
            }
            float rotation = intersections[vecI + 1];
            // An angle of exactly 90 becomes 0; any other angle is negated and multiplied by
            // movingDirection, so the tilt follows the facing direction.
            if (rotation == 90) {
                rotation = 0f;
            }else {
                rotation = -rotation * object.movingDirection;
            }

            // Subtracting 360 when the gap is over 180 keeps the lerp on the short way round: with
            // a current rotation of 10 and a target of 350, the target becomes -10.
            if (Math.abs(object.rotation - rotation) > 180) {
                rotation -= 360;
            }

            object.rotation = Utility.lerp(object.rotation, rotation, 0.4f);
            // Sets the collision bottom on the surface, with Math.ceil rounding the position up to
            // a whole unit.
            object.position.y = (float) Math.ceil(intersections[vecI] - object.collision.getHeight() / 2);
            object.isOnGround = true;
            return;
        }
        object.isOnGround = false;
    }

    public static void _initStatic() {
        attributes = null;
    }

    public static void _deallocateStatic() {
        if (attributes != null) attributes.release();
        attributes = null;
    }
    /**
     * Each call moves the object opposite to SimpleObject's speedLimit, if that instance exists.
     */
    private void updateWithSimpleObject() {
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().speedLimit.x;
            position.y -= SimpleObject.getInstance().speedLimit.y;
        }
    }
    public void loadConfig() {
        // The config is static and loaded only once for all instances; _deallocateStatic releases
        // it.
        if (attributes != null) return;
        attributes = new ConfigrationAttributes("Configs/GameObjects/parachute.csv");
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {

        SpineSkeleton.drawAt(polyBatch, animation.skeleton.skeleton, cameraPoint);

        if (tintColor != null) {
            animation.skeleton.skeleton.setColor(tintColor);
        }
        if (collision != null)
            collision.debugRender(polyBatch, cameraPoint);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {
        // image is static, so disposing it here affects every Parachute.
        if (image != null) {
            image.dispose();
        }

        image = null;
    }


    @Override
    public void updateObjectBounds() {

        // The width comes from animation.getWidth() and the height from getHeight(). The top
        // reaches 4 heights above the position, while the bottom goes half a height below.
        left = position.x - animation.getWidth() * getScaleX() / 2;
        right = position.x + animation.getWidth() * getScaleX() / 2;
        bottom = position.y + animation.getHeight() * getScaleY() / 2;
        top = position.y - animation.getHeight() * getScaleY() * 4;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collisionObject) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float type, String s) {

    }

    @Override
    public void animationStateComplete(int state) {
        // Completing either DEPLOY or LAND marks the object for removal.
        if (state == Constants.PARACHUTE.DEPLOY ||
                state == Constants.PARACHUTE.LAND) {
            setRemove(true);
        }
    }

    @Override
    public void update() {
        GameObjectUtils.applyGravity(this);
        // While children are attached, ground alignment is skipped and isOnGround keeps its last
        // value, and the early return below also skips the collision update.
        if (childrenList == null || childrenList.count() == 0)
            alignToGround(this);

        // LAND is requested on every update in which a children list exists and the object is on
        // the ground.
        if (childrenList != null && isOnGround)
            playLandAnimation();

        if (animation.animationId != Constants.PARACHUTE.IDLE) {
            updateWithSimpleObject();
        }

        animation.advance();

        if (childrenList != null && childrenList.count() != 0) return;

        collision.updateBounds();

    }


    public void playDeployAnimation() {
        animation.play(Constants.PARACHUTE.DEPLOY, false,1);
    }

    public final void playLandAnimation() {
        animation.play(Constants.PARACHUTE.LAND, false,1);
    }

    public void createAnimation() {

        animation = new SkeletonAnimation(this, BitmapCacher.parachute);
        animation.play(Constants.PARACHUTE.IDLE, false,-1);

        // Dev builds use a box collision from the object; other builds use collision taken from
        // the Spine skeleton.
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }

        animation.advance();
        animation.advance();


    }

    private void applyConfig(DictionaryKeyValue attributes) {
        // A map attribute overrides the CSV default; its text must parse as a float, or
        // Float.parseFloat throws.
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : Parachute.attributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : Parachute.attributes.maxDownwardVelocity;
    }

    @Override
    public void _deallocateClass() {
        // The disposing flag stops re-entry during teardown and is cleared afterwards.
        if (disposing) return;
        disposing = true;


        super._deallocateClass();
        disposing = false;
    }

}
