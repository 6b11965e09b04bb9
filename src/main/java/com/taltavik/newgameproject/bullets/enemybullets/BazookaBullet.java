/*
 * Drives a pooled enemy rocket that travels in a straight line at a speed taken from a shared
 * config. `spawn` takes an instance from the static pool and `initialize` resets its animation,
 * HP, speed and hit list. `initialize` also puts the rocket on a destroyable or non-destroyable
 * collision layer according to config. When it dies it hides and, if it overlaps the remove
 * rectangle, creates a blast effect; removal is flagged when that effect reports completion.
 * `onDestroy` returns it to the pool, and `_deallocateStatic` releases the config and every pooled
 * instance.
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
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BazookaBullet extends Bullet{

    /**
     * Shared by all instances: loaded lazily in the constructor and released in
     * `_deallocateStatic`.
     */
    public static ConfigrationAttributes config;

    /**
     * Must be assigned before `spawn`, since `_initStatic` sets it to null and `spawn`
     * dereferences it.
     */
    public static ObjectPool pool;
    public boolean isDeallocating =false;
    public BazookaBullet() {
        super(608, 2);
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets, true);
        if(animation.skeleton!=null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this,0,0);
    }

    public static BazookaBullet spawn(BulletData data) {
        // Returns null with a pool-empty message when no instance is free.
        BazookaBullet bullet = (BazookaBullet) pool.obtain(BazookaBullet.class);
        if (bullet != null) {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
        showBulletPoolEmptyMsg("BazookaBullet");
        return null;
    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {

    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.BAZOOKA, false, -1);
        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // HP and speed come from config here, not from the bullet data.
        currentHP = config.hp;
        maxHP = config.hp;
        movementSpeed = config.speed;
        // Scales the current velocity: (1, 0) with a config speed of 6 becomes (6, 0) per update.
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        setRemove(false);
        hide = false;
        // Pooled instances are reused, so the record of objects already hit is cleared for the new
        // shot.
        damagedObject.clear();
        updateObjectBounds();
        isDestroyable = config.isDestroyable;
        // The config flag picks the layer, and so which collision rules apply to the rocket.
        if(isDestroyable){
            collision.setLayerName("enemyBulletDestroyable");
        }
        else{
            collision.setLayerName("enemyBulletNonDestroyable");

        }
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polygonSpriteBatch,animation.skeleton.skeleton,cameraPosition);
    }

    @Override
    public void updateBullet() {
        moveForward();
    }

    private void moveForward() {
        position.x += velocity.x;
        position.y += velocity.y;
    }

    @Override
    public void onCollisionFirstHit(GameObject otherGameObject) {

    }



    @Override
    public void onVFXComplete(VFX vfx, int vfxCount) {
        // Removal waits for the blast effect to finish rather than happening at death.
        setRemove(true);
    }
    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;
        isDeallocating =true;

        super._deallocateClass();

        isDeallocating =false;

    }

    public static void _initStatic() {
        config = null;
        pool = null;

    }

    public static void _deallocateStatic() {
        // Releases the shared config, then deallocates each pooled rocket before releasing the
        // pools.
        if(config !=null ) config.release();
        config = null;

        if(pool!=null) {
            Object[] bullets = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<BazookaBullet> arr = (ArrayList<BazookaBullet>) bullets[i];

                for (int j = 0; j < arr.count(); j++) {
                    if(arr.get(j)!=null) {
                        arr.get(j)._deallocateClass();
                    }
                }
                arr.clear();

            }
            pool.deallocatePools();
        }
        pool=null;

    }

    public static void loadConfig() {
        // Idempotent, so repeated construction loads the file only once.
        if(config !=null){
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBazooka.csv");
    }

    @Override
    public void onBulletDie() {
        hide = true;
        if(Utility.overlapsRect(this, PolygonMap.objectRemoveRect)){
            // The blast is created only when the rocket overlaps the remove rectangle.
            VFX.createVFX(VFX.SMALL_BLAST,position.x,position.y, 1,this);
        }
    }

    @Override
    public void onCollisionBullet(GameObject otherGameObject) {

    }

    @Override
    public void onGroundCollision(Collision col) {

    }

    @Override
    public void onObstacleCollision(GameObject cObstacle) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool.
        pool.release(this);
    }


}
