/*
 * Pooled enemy projectile that is thrown in an arc toward the player and tilts along its path.
 * spawn takes an instance from the static pool, launch resets it and computes its starting
 * velocity from the player's position, and spawn then registers it with the map's entity and
 * collision lists. Each updateBullet moves it by its velocity, adding a fixed downward
 * acceleration capped at maxVelocityY. onDestroy hands it back to the pool, and _deallocateStatic
 * releases the shared config and every pooled instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BugBossRoofBomb extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Set only while super._deallocateClass runs, so a nested call returns at once and a later
     * deallocation still goes through.
     */
    public boolean deallocating = false;

    public BugBossRoofBomb() {
        super(607, 2);
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * Returns null after showing a message when the pool has no free instance, so callers must
     * check the result.
     */
    public static BugBossRoofBomb spawn(float x, float y, int gunDirection, float angle, float zIndex) {
        BugBossRoofBomb bullet = (BugBossRoofBomb) pool.obtain(BugBossRoofBomb.class);

        if (bullet == null) {
            showBulletPoolEmptyMsg("BugBossRoofBomb");
            return null;
        }

        bullet.launch(x, y, gunDirection, angle, zIndex);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void loadConfig() {
        // The early return keeps one config shared by all instances; _initStatic or
        // _deallocateStatic sets it back to null so the next call loads it again.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/WalkingBomb.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;

        // Every non-null instance in each pool bucket is deallocated before that bucket is cleared
        // and the pool's own storage is released.
        if (pool != null) {
            Object list[] = pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<BugBossRoofBomb> temp = (ArrayList<BugBossRoofBomb>) list[i];
                for (int j = 0; j < temp.count(); j++) {
                    {
                        if (temp.get(j) != null) temp.get(j)._deallocateClass();
                    }
                }
                temp.clear();
            }

            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public void launch(float x, float y, int gunDirection, float angle, float zIndex) {
        initialize();
        drawOrder = zIndex;
        position.setXY(x, y);
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.ROOF_BOMB, false, -1);
        animation.advance();
        currentHP = maxHP = config.hp;
        damage = config.damage;
        movementSpeed = config.speed;
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        rotation = angle + 180;
        // Facing is the reverse of gunDirection: with gunDirection 1 the bomb faces -1, and with
        // the player at x 500 and a collision width of 40 the aim point is 500 - 20 = 480.
        facingDirection = -gunDirection;
        // aim at the edge of the player's body on the side the bomb faces
        float jumpVelX = ViewGameplay.player.position.x + (ViewGameplay.player.collision.getWidth() / 2f) * facingDirection;
        // The 0.2f passed here is the same amount updateBullet adds to velocity.y each update.
        velocity = BulletUtils.calculateProjectileVelocity(jumpVelX, ViewGameplay.player.position.y, x, y, movementSpeed, 0.2f);
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        hide = false;
        collision.setLayerName("enemyBulletDestroyable");
        postInitialize(null);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }

        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackID, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int currentState) {

    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The blast is created only while the bomb overlaps PolygonMap.objectRemoveRect; outside
        // it the bomb just hides.
        if (Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
        }
    }

    @Override
    public void onCollisionBullet(GameObject e) {
    }

    @Override
    public void onCollisionFirstHit(GameObject e) {
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the pool so spawn can hand it out again.
        pool.release(this);
    }

    @Override
    public void onGroundCollision(Collision collidingGroundTile) {
    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cPoint) {
        SpineSkeleton.drawAt(polyBatch, animation.skeleton.skeleton, cPoint);
    }

    @Override
    public void updateBullet() {
        position.x += velocity.x;
        // Rotation follows the velocity direction, then gets an extra tilt of velocity.x times 0.3
        // when facing -1 or 0.1 otherwise; with velocity.x of 5 that is 1.5 or 0.5 less.
        rotation = -(Utility.atan2Deg(velocity.x, velocity.y) + 180);
        if (facingDirection == -1)
            rotation -= velocity.x * 0.3f;
        else rotation -= velocity.x * 0.1f;


        // Downward speed grows by 0.2 per update and is clamped to maxVelocityY; starting at -5 it
        // reaches 0 after 25 updates, so the bomb rises, peaks and then falls.
        velocity.y += 0.2f;
        if (velocity.y > maxVelocityY) velocity.y = maxVelocityY;
        position.y += velocity.y;
    }
}
