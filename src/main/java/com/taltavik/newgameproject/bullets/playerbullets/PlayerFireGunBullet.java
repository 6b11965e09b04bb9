/*
 * Defines a pooled player bullet whose skeleton comes from the additive VFX atlas, with one CSV
 * config shared by every instance through a static field. The constructor builds the animation,
 * finds the impact bone, applies the common config values and builds a collision from the
 * skeleton. updateBullet moves the bullet along its direction, and updateObjectBounds widens the
 * base bounds by 100 units on each side. onDestroy returns the instance to the static pool.
 * _initStatic resets the shared config and pool, and _deallocateStatic tears them down.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerFireGunBullet extends Bullet {
    /**
     * Shared by all instances; the first constructor loads it, and only _deallocateStatic releases
     * it.
     */
    public static ConfigrationAttributes bulletConfig = null;
    /**
     * Set from outside this class; onDestroy needs it to be non-null.
     */
    public static ObjectPool bulletPool = null;
    /**
     * Reads the CSV only when nothing is cached, so building many pooled instances parses the file
     * once.
     */
    private void loadConfig(){
        if (bulletConfig == null){
            bulletConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
        }
    }
    public PlayerFireGunBullet() {
        super(116, 1);

        // Runs before the SkeletonAnimation is built, because that animation takes
        // BitmapCacher.additiveVfx as its source.
        BitmapCacher.loadAdditiveVfx(false);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        if (animation.skeleton!=null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");

        isAdditiveAnim=true;

        // The config has to exist before setCommomConfigValues reads from it on the next step.
        loadConfig();

        setCommomConfigValues(bulletConfig);

        // Builds the collision box from the skeleton itself rather than from fixed offsets.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        gunType = 13;
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveInDirection(this);
    }

    @Override
    public void updateObjectBounds() {
        // The base class computes the normal bounds first. The widening below adds to them, so
        // left 300 and right 340 become 200 and 440.
        super.updateObjectBounds();
        // Enlarge the bounds by 100 on every side
        this.left = left - 100;
        this.right = right + 100;
        this.top = top - 100;
        this.bottom = bottom + 100;
    }

    @Override
    public void onDestroy() {
        // Hands this instance back to the shared pool so a later obtain can reuse it.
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
     * Releases the config first. Then it calls _deallocateClass on each non-null instance in each
     * sub-pool, clears those lists, and frees the pool itself.
     */
    public static void _deallocateStatic() {
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;

        if (bulletPool != null) {
            Object[] poolss = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                // Each map value is a list of pooled instances, cast here to this class.
                ArrayList pool = (ArrayList) poolss[i];
                for (int j = 0; j < pool.count(); j++) {
                    if (pool.get(j) != null)
                        ((PlayerFireGunBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }
            bulletPool.deallocatePools();
        }
        bulletPool = null;
    }

    /**
     * Guard so that a nested _deallocateClass call made during the base teardown returns at once
     * instead of running twice.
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
    public void playImpactVFX() {
        // When bulletImpactVFX is 0, no effect is created.
        if (bulletImpactVFX != 0) {
            // The effect uses the bullet's rotation and 0.4 of its horizontal scale, so scaleX 1.5
            // gives an effect scale of 0.6.
            AdditiveVFX.createAdditiveVFX(bulletImpactVFX,getImpactVFXPos(), false, 1, this.rotation, this.getScaleX() * 0.4f,false,this);
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawingOffset) {
        // Draws the skeleton directly, shifted by the camera offset.
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraDrawingOffset);
    }
}
