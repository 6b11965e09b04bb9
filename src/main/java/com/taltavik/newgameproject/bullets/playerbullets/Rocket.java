/*
 * Defines the pooled player rocket. spawn pulls an instance from the static pool, initializes it
 * from BulletData and adds it to the map's entity and game object lists. The constructor loads the
 * shared CSV config, builds a skeleton from the player bullet atlas, finds the impact bone and
 * creates a skeleton-based collision on the playerBullet layer. initialize resets the pose and
 * picks the normal or critical animation for each shot, then resets HP, speed and hit state.
 * Damage goes through the base class and plays a sound on hits against enemies that are not
 * invulnerable. On death, a small blast appears only while the rocket is inside the bullet removal
 * rectangle.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class Rocket extends Bullet {

    public static ConfigrationAttributes bulletConfig = null;
    public static ObjectPool bulletPool = null;
    private void loadConfig(){
        if (bulletConfig == null){
            bulletConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
        }
    }
    /**
     * When obtain yields nothing, shows the empty-pool message and returns null, so callers must
     * check the result.
     */
    public static Rocket spawn(BulletData data) {
        Rocket b = (Rocket) bulletPool.obtain(Rocket.class);
        if (b == null) {
            Bullet.showBulletPoolEmptyMsg("Rocket");
            return null;
        }
        // Initialized before it is added to the map, so it enters both lists with fresh state.
        b.initialize(data);
        PolygonMap.getInstance().addEntity(b);
        PolygonMap.getInstance().gameObjects.add(b);
        return b;
    }

    public Rocket() {
        super(104, 1);
        loadConfig();

        setCommomConfigValues(bulletConfig);

        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton!=null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        // The collision is built once here from the skeleton and reused across pooled lives.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        // The layer is set here and again in initialize, so each reused rocket is on the
        // playerBullet layer.
        collision.setLayerName("playerBullet");
        gunType = 8;
    }

    /**
     * The base reset and readBulletData run first; isCritical and damage are read only after them.
     */
    public void initialize(BulletData bulletData) {
        super.initialize();
        readBulletData(bulletData);
        // Clears the pose left over from this instance's previous use before the new animation
        // starts.
        animation.skeleton.skeleton.setToSetupPose();

        int anim;
        // A critical shot plays criticalAnimState; any other shot plays bulletState.
        if(isCritical){
            anim = bulletData.criticalAnimState;
        } else {
            anim = bulletData.bulletState;
        }
        animation.play(anim,true,-1);
        // Health is set equal to damage, so damage 20 gives currentHP and maxHP of 20.
        this.currentHP = this.maxHP = this.damage;
        // Speed is read from the shared config, not from the BulletData.
        movementSpeed = bulletConfig.speed;
        setRemove(false);
        // Empties the list of damaged objects kept from the previous shot.
        damagedObject.clear();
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
    public void onDamageObject(float damage, GameObject damageReceiver) {

        // The base damage handling runs first; this override only adds the sound after it.
        super.onDamageObject(damage, damageReceiver);

        // Only enemies that are not invulnerable trigger sound 229 at this rocket's volume.
        if (damageReceiver.isEnemy && !damageReceiver.enemy.invulnerable) {
            SoundManager.playSoundVolume(229, volume, false);
        }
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
     * Releases the config and calls _deallocateClass on each non-null pooled rocket. It then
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
                        ((Rocket) pool.get(j))._deallocateClass();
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
        // The blast uses the world position of the bone found in the constructor, at scale 1, and
        // only while the rocket overlaps bulletRemoveRect.
        if(Utility.overlapsRect(this, PolygonMap.bulletRemoveRect))
            VFX.createVFX(VFX.SMALL_BLAST,impactVFXBone.getWorldX(), impactVFXBone.getWorldY(),1,this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawingOffset) {
        // Draws the skeleton directly, shifted by the camera offset.
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraDrawingOffset);
    }
}
