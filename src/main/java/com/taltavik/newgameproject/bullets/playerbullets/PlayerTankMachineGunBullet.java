/*
 * Defines a pooled player tank machine gun bullet that uses the enemy bullet atlas and one shared
 * CSV config. spawn takes an instance from the static pool, runs initialize with the BulletData,
 * and registers it with the map through EntityCreatorAlphaGuns2. The constructor builds no
 * collision. Instead, initialize sets owner, damage and HP from the data, starts the tank machine
 * gun animation, and then builds a new collision from the skeleton. Each update moves the bullet
 * along its direction, keeps the skeleton flipped on x and refreshes the collision bounds.
 * onDestroy returns the bullet to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerTankMachineGunBullet extends Bullet {
    public static ConfigrationAttributes bulletConfig = null;
    public static ObjectPool bulletPool = null;
    private void loadConfig(){
        if (bulletConfig == null){
            bulletConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
        }
    }

    /**
     * When the pool has no instance, shows the empty-pool message and returns null, so callers
     * must check the result.
     */
    public static PlayerTankMachineGunBullet spawn(BulletData bulletData) {
        PlayerTankMachineGunBullet bullet = (PlayerTankMachineGunBullet) bulletPool.obtain(PlayerTankMachineGunBullet.class);
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("PlayerTankMachineGunBullet");
            return null;
        }
        // Runs before registration, so the bullet joins the map with its collision already built.
        bullet.initialize(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public PlayerTankMachineGunBullet() {
        super(110, 1);

        loadConfig();

        setCommomConfigValues(bulletConfig);

        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton!=null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        gunType = 2;
    }

    /**
     * collision is assigned here and not in the constructor, so updateBullet and the layer name
     * need initialize to have run first.
     */
    public void initialize(BulletData bulletData) {
        super.initialize();
        readBulletData(bulletData);

        // owner comes straight from the data on each reuse.
        owner = bulletData.owner;
        animation.play(Constants.BulletState.TANK_MACHINE_GUN_BULLET, true, -1);
        // Called once right after play, so the skeleton has been stepped before CollisionSpineAABB
        // is built from it below.
        animation.advance();
        // Damage is taken from the data and copied into HP, so damage 8 gives currentHP and maxHP
        // of 8.
        this.currentHP = this.maxHP = this.damage = bulletData.damage;
        movementSpeed = bulletConfig.speed;
        setRemove(false);
        // Empties the list of damaged objects kept from the previous shot.
        damagedObject.clear();
        updateObjectBounds();
        // A new collision object is built on every initialize, so each reuse gets one from the
        // current skeleton.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("playerBullet");
        postInitialize(bulletData);

    }

    @Override
    public void updateBullet() {
        BulletUtils.moveInDirection(this);
        // The flip is set on every update, so the skeleton is mirrored on x whatever state it had
        // before.
        animation.skeleton.skeleton.setFlip(true,false);

        // Refreshed after the move so that collision checks use the new position.
        collision.updateBounds();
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

    public static void _initStatic() {
        bulletConfig = null;
        bulletPool = null;
    }

    /**
     * Releases the config and calls _deallocateClass on each non-null pooled instance. It then
     * clears the sub-lists, frees the pool and nulls both statics.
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
                        ((PlayerTankMachineGunBullet) pool.get(j))._deallocateClass();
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
