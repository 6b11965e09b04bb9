/*
 * Drops a power-up unlock card into the level: it falls under gravity, bounces on ground polygons
 * with shrinking height, then stops and eases toward a target rotation. The constructor resolves
 * the power-up's display name and card bitmap and registers the card with the level-clear screen.
 * spawn() also adds it to the map's entity list. update() runs three phases (airborne, landed and
 * settled) and uses the landed and settled flags as its state.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class UnlockCard extends GameObject {
    public Bitmap image;
    public float bounceFactor;
    public boolean landed;
    public float landingAngle;
    public float targetRotation;
    public boolean settled;
    public float bounceDamping;
    public float groundFriction;
    public float spinAmount;
    public float spinScale;
    public boolean keepTargetRotation;
    public String powerUpName;

    public UnlockCard(float x, float y, String texture, String powerUpName) {
        super(383);

        position.setXY(x, y);


        // The incoming id is translated through PowerUps.objectNameByInternalName, and the card
        // art is looked up by that mapped name, not by the raw id.
        this.powerUpName = (String) PowerUps.objectNameByInternalName.get(powerUpName);
        image = (Bitmap) BitmapCacher.cardBitmaps.get(this.powerUpName);
        bounceFactor = 0.3f;
        // Falling tuning: gravity 0.5 and a vertical speed cap of 18. Each bounce keeps 60% of
        // vertical speed and loses half of horizontal speed.
        gravity = 0.5f;
        maxVelocityY = 6 * 3;
        landed = false;
        settled = false;
        bounceDamping = 0.6f;
        groundFriction = 0.5f;

        this.drawOrder = 99;

        // Registration happens in the constructor, so every card built this way is known to the
        // level-clear screen, whether or not spawn() is used.
        ViewGameplay.levelClearScreen.addUnlockCard(this);

    }

    public UnlockCard(EntityMapInfo mapInfo) {
        super(383, mapInfo);
    }

    /**
     * Builds the card and adds it to the map's entity list. The constructor alone does not do the
     * second step.
     */
    public static UnlockCard spawn(float x, float y, String texture, String powerUpId) {
        UnlockCard c = new UnlockCard(x, y, texture, powerUpId);
        PolygonMap.getInstance().allEntities.add(c);
        return c;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public boolean onCollision(GameObject other) {

        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch pbl, Point camera) {
        // Draws the image centred on position. With a 100-px-wide image at scale 2, the left edge
        // sits 100 px left of position.x, then shifted by the camera. Only the X scale is passed,
        // so scaling is uniform.
        Bitmap.drawBitmapUniform(pbl, image,
                position.x - (image.getWidth() * getScaleX()) / 2.0f - camera.x,
                position.y - (image.getHeight() * getScaleY()) / 2.0f - camera.y,
                getScaleX());
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // Settled cards keep applying horizontal velocity, which was zeroed on landing.
        if (settled) {
            move();
            return;
        }
        if (landed) {
            move();
            // spinAmount grows by 0.1 per landed update. Once rotation is within 20 of
            // targetRotation it snaps: rotation 15 with target 0 becomes 0 and the card settles.
            spinAmount += 0.1f;

            // Check if we're settled enough (close enough to targetRotation)
            if (Math.abs(rotation - targetRotation) < 20) {
                rotation = targetRotation;

                // Stop further spinning
                settled = true;
            }

            return;
        }

        GameObjectUtils.applyGravity(this);

        CollisionPoly below = null;
        // While rising (negative y velocity), a ceiling is probed 20 above plus this frame's
        // travel, and vertical speed is cancelled if one is found. Otherwise the card snaps to
        // ground offset by half the image height, matching the centred drawing in paint().
        if (velocity.y < 0) {
            float newX = gameObject.position.x, newY = gameObject.position.y - 20 + velocity.y;
            CollisionPoly above = PolygonMap.getInstance().findPolygonNearby(newX, newY,
                    CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_HURT_NO_COLLISION, gameObject.belowCollisionPoly);

            if (above != null) {
                velocity.y = 0;
            }
        } else {
            below = GameObjectUtils.snapToGroundOffset(this,
                    image.getHeight() / 2,
                    CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_HURT_NO_COLLISION);
        }

        // Landing on a moving decoration makes the card its child.
        if (below != null && below.movingDecoration != null) {
            below.movingDecoration.addChild(this);
        }

        // Horizontal collision: don't move if we hit a wall
        if (PolygonMap.getInstance().findPolygonNearby(this.position.x + velocity.x + (Utility.sign(velocity.x) * 30), position.y,
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER, gameObject.sideCollisionPoly) == null) {
            move();
        }
        if (isOnGround) {
            // The bounce flips and damps vertical speed. Landing at 5 gives -3, which is above 2,
            // so the card lifts off again with velocity.x halved. A later contact at 3 gives -1.8,
            // which ends the bouncing.
            velocity.y = -velocity.y * bounceDamping;

            if (Math.abs(velocity.y) > 2) {
                isOnGround = false;
                velocity.x = velocity.x - groundFriction * velocity.x;
            } else {
                landed = true;
                // Stop horizontal movement once landed
                velocity.x = 0;

                // The touchdown rotation is kept normalized. spinScale and keepTargetRotation are
                // read here and nowhere else in this class.
                landingAngle = Utility.normalizeAngle(rotation);
                spinAmount = spinScale * (float) 0.01;

                if (!keepTargetRotation) {
                    targetRotation = 0;
                }
            }
        }

        postUpdate();

    }

    /**
     * Advances x by velocity.x times deltaTime; no vertical motion happens here.
     */
    private void move() {
        position.x = position.x + velocity.x * deltaTime;
    }

    public final void postUpdate() {

    }


    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;

        top = position.y - 10;
        bottom = position.y + 10;
    }
}
