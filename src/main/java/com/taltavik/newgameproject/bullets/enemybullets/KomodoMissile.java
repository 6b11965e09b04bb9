/*
 * Spawns a pooled enemy missile that flies with its starting velocity until it crosses a line tied
 * to the camera centre, then climbs or drops toward the player's height and finally flies left.
 * create takes an instance from the static pool, initialize resets it from BulletData and the
 * shared CSV config, and the missile is then added to the entity and collision lists; onDestroy
 * hands it back to the pool. updateBullet calls aimVerticallyAtPlayer, which fixes targetY once,
 * so the missile heads for the height the player had at that moment. The static config and pool
 * are shared by every instance and torn down together by _deallocateStatic.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class KomodoMissile extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Height the missile steers to; zero means no target has been taken yet, and initialize sets
     * it back to zero on each reuse from the pool.
     */
    public float targetY;

    /**
     * Releases the config first, then deallocates every non-null missile in each list of the pool,
     * clears the lists and frees the pool; both statics end null, so the config and a new pool
     * must be set up again before create can run.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            Object[] pools = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) pools[i];
                for (int j = 0; j < arrayList.count(); j++) {
                    if (arrayList.get(j) != null) {
                        ((KomodoMissile) arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    /**
     * Resets the static references without releasing what they held.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public KomodoMissile() {
        super(617, 2);

        // The config has to be loaded before setCommomConfigValues reads it.
        ensureConfigLoaded();
        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);

        // The impact bone is looked up only when the skeleton was loaded.
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * A null result means the pool had nothing to give, so callers must check it; the bullet is
     * initialized before it is registered, so it never enters the lists in its previous state.
     */
    public static KomodoMissile create(BulletData data) {
        KomodoMissile bullet = (KomodoMissile) pool.obtain(KomodoMissile.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("KomodoMissile");
            return null;
        }
        bullet.initialize(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void ensureConfigLoaded() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoMissile.csv");
        }
    }

    public void onGroundCollision(Collision collision) {

    }

    public void onObstacleCollision(GameObject collideGameObject) {
    }

    @Override
    public void onBulletDie() {
        // The small blast plays only while the missile overlaps the object remove rect; the
        // missile is hidden in every case.
        if (Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, position, false, 1, this);
        }
        hide = true;
    }

    public void onCollisionFirstHit(GameObject other) {
    }

    public void onCollisionBullet(GameObject hittingObject) {
    }

    @Override
    public void updateBullet() {
        // The trigger line moves with the camera: the missile switches to homing once it is left
        // of the view centre plus 1.7 times the animation width.
        if (this.position.x < CameraController.getViewCenterX() + animation.getWidth() * 1.7) {
            aimVerticallyAtPlayer();
            // Close enough to the target height: stop moving vertically and fly left
            if (Math.abs(this.position.y - targetY) <= gravity) {
                // The position is not snapped to targetY, so the missile levels off up to gravity
                // units away; e.g. from y 100 toward target 300 with gravity 5 it rises 5 per
                // update and turns left at 295. This block runs again on every later update,
                // setting the same velocity.
                velocity.y = 0;
                velocity.x = -movementSpeed;
            }
        }
        position.x += velocity.x;
        position.y += velocity.y;
    }

    /**
     * Takes the player's height only on the first call after initialize and sets a vertical speed
     * of gravity toward it with no horizontal motion; later calls change nothing while targetY
     * stays non-zero.
     */
    public final void aimVerticallyAtPlayer() {
        if (targetY == 0) {
            targetY = ViewGameplay.player.position.y;
            velocity.y = targetY > position.y ? gravity : -gravity;
            velocity.x = 0;
        }
    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);
    }

    public void animationEvent(int i, float f, String str) {
    }

    public void animationStateComplete(int i) {
    }

    /**
     * Re-entry guard: a call arriving while super._deallocateClass is still running returns at
     * once, and the flag is cleared afterwards.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);

        // Resets the skeleton to its setup pose, starts the missile animation without looping and
        // advances it once before the root bone takes the bullet's scale.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.KOMODO_MISSILE, false, -1);
        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        maxHP = currentHP = config.hp;
        movementSpeed = config.speed;
        gravity = config.gravity;
        // Scales the x velocity present after readBulletData by half the config speed; e.g. -1
        // with speed 8 becomes -4.
        velocity.x *= movementSpeed / 2;
        targetY = 0;

        setRemove(false);
        hide = false;
        damagedObject.clear();
        updateObjectBounds();

        // The missile always goes on the non-destroyable enemy layer, whatever the data says.
        collision.setLayerName("enemyBulletNonDestroyable");
        postInitialize(data);
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the pool for a later create.
        pool.release(this);
    }
}
