/*
 * Pooled enemy projectile that flies in a straight line, drawn as an additive Spine animation with
 * collision taken from the skeleton. spawn takes an instance from the shared pool, resets it with
 * initialize from BulletData and registers it with the map's entity and collision lists.
 * updateBullet then adds velocity to position each update, and onDestroy returns the bullet to the
 * pool. Obstacle, ground and bullet hits do nothing, and onBulletDie only hides it.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SagitarriusBossBullet extends Bullet {

    /**
     * Shared by every instance and created lazily by loadConfig; after _deallocateStatic releases
     * it, the next construction loads it again.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool pool;


    /**
     * Set while _deallocateClass runs so that a nested call on the same instance returns at once.
     */
    public boolean isDeallocating = false;

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if(pool != null){
            // Each value of pool.pools is treated as a list of bullets: every non-null one is
            // deallocated, then the list is cleared, and only after all lists are the pools
            // themselves freed.
            Object[] pools = pool.pools.values();
            SagitarriusBossBullet e;
            for(int i=0;i<pool.pools.size();i++){
                ArrayList list = ((ArrayList)pools[i]);
                for(int j=0;j<list.count();j++){
                    e = (SagitarriusBossBullet) list.get(j);
                    if(e == null)
                        continue;
                    e._deallocateClass();
                }
                list.clear();
            }

            pool.deallocatePools();
        }
        pool = null;

    }

    public SagitarriusBossBullet() {
        super(102, 2);
        // Must run before setCommomConfigValues so config is non-null on the first construction.
        loadConfig();
        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        if(animation.skeleton!=null){
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpine( animation.skeleton.skeleton);
        isAdditiveAnim = true;
    }

    public static SagitarriusBossBullet spawn(BulletData data) {
        // pool must already be assigned; a null result is reported and handed back to the caller
        // as null.
        SagitarriusBossBullet bullet = (SagitarriusBossBullet) pool.obtain(SagitarriusBossBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("SagitarriusBossBullet");
            return null;
        } else {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
    }

    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SagittariusBossBullet.csv");
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    public void animationStateComplete(int trackIndex) {

    }


    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);

        // Resetting to the setup pose clears bone transforms left from the previous pooled use;
        // the root-bone scale is applied afterwards because the setup pose resets bone scale.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(data.bulletState, false, -1);
        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());

        currentHP = maxHP = config.hp;

        // Speed comes from the data, not config, and multiplies whatever velocity readBulletData
        // left: (0.5, -1) with speed 4 becomes (2, -4) per update.
        movementSpeed = data.speed;
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        hide = false;
        collision.setLayerName("enemyBulletNonDestroyable");
        postInitialize(data);
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {
    }

    public void onCollisionBullet(GameObject obj) {

    }

    public void onDestroy() {
        pool.release(this);
    }

    public void paintBullet(PolygonSpriteBatch batch, Point cameraOffset) {
        SpineSkeleton.drawAt(batch, animation.skeleton.skeleton, cameraOffset);
    }

    public void updateBullet() {
        position.x += velocity.x;
        position.y += velocity.y;
     }

}
