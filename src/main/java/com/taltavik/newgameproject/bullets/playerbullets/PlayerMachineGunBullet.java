/*
 * Defines the pooled player machine gun bullet. spawn takes an instance from the static pool,
 * fills it from a BulletData and adds it to the map's entity and game object lists. The
 * constructor does one-time setup: it loads the shared CSV config, builds a skeleton from the
 * player bullet atlas, finds the impact bone and creates a box collision with -80 offsets.
 * initialize resets per-shot state and picks the normal or critical animation and impact VFX.
 * updateBullet moves the bullet along its direction, and onDestroy returns it to the pool.
 * _initStatic and _deallocateStatic reset or free the shared config and pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerMachineGunBullet extends Bullet {
    public static ObjectPool bulletPool = null;
    public static ConfigrationAttributes bulletConfig = null;
    private void loadConfig(){
        if (bulletConfig == null){
            bulletConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
        }
    }
    /**
     * When obtain yields nothing, shows the empty-pool message and returns null, so callers must
     * check the result.
     */
    public static PlayerMachineGunBullet spawn(BulletData bulletData) {
        PlayerMachineGunBullet bullet = (PlayerMachineGunBullet) bulletPool.obtain(PlayerMachineGunBullet.class);
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("PlayerMachineGunBullet");
            return null;
        }
        // initialize runs before the bullet is added to the map, so it enters both lists with
        // fresh state and bounds.
        bullet.initialize(bulletData);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public PlayerMachineGunBullet() {
        super(600, 1);

        loadConfig();

        setCommomConfigValues(bulletConfig);

        this.animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton!=null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        // Box collision with both offsets set to -80 instead of skeleton-derived bounds.
        collision = new CollisionAABB(this, -80, -80);
        gunType = 2;
    }

    /**
     * Prepares a reused pooled instance for a new shot. The base reset and readBulletData run
     * first; isCritical and damage are read only after them.
     */
    public void initialize(BulletData bulletData) {
        super.initialize();
        readBulletData(bulletData);

        // Clears the pose left over from this instance's previous use before the new animation
        // starts.
        animation.skeleton.skeleton.setToSetupPose();

        int anim, impactVFX;
        // A critical shot takes the critical animation and impact VFX; any other shot takes the
        // normal pair.
        if(isCritical){
            anim = bulletData.criticalAnimState;
            impactVFX = bulletData.criticalImpactVFX;
        } else {
            anim = bulletData.bulletState;
            impactVFX = bulletData.impactVFX;
        }
        animation.play(anim,true,-1);
        this.bulletImpactVFX = impactVFX;
        animation.play(anim,true,-1);
        // Health is set equal to damage, so damage 12 gives currentHP and maxHP of 12.
        this.currentHP = this.maxHP = this.damage;
        movementSpeed = bulletConfig.speed;
        setRemove(false);
        // Empties the list of damaged objects kept from the previous shot.
        damagedObject.clear();
        // Object bounds are updated first and collision bounds second, so both reflect the data
        // just read.
        updateObjectBounds();
        collision.updateBounds();
        collision.setLayerName("playerBullet");
        postInitialize(bulletData);
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveInDirection(this);
    }

    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public void onCollisionBullet(GameObject obstacle) {

    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obstacle) {

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
    /**
     * Nulls both statics, calls Bullet.deallocatePool with a null pool for this class, and then
     * nulls bulletPool once more.
     */
    public static  void _initStatic() {
        bulletPool = null;
        bulletConfig = null;
        Bullet.deallocatePool(null, PlayerMachineGunBullet.class);
        bulletPool = null;
    }

    /**
     * Releases the config and calls _deallocateClass on each non-null pooled instance. It then
     * clears every sub-list, frees the pool and leaves both statics null.
     */
    public static void _deallocateStatic() {
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;

        if (bulletPool != null) {
            Object[] poolss = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ArrayList pool = (ArrayList) poolss[i];
                for (int j = 0; j < pool.count(); j++) {
                    if (pool.get(j) != null)
                        ((PlayerMachineGunBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }
            bulletPool.deallocatePools();
        }
        bulletPool = null;
    }

    /**
     * Guard so that a nested _deallocateClass call during the base teardown returns at once.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onBulletDie() {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawingOffset) {
        // Draws the skeleton directly, shifted by the camera offset.
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraDrawingOffset);
    }
}
