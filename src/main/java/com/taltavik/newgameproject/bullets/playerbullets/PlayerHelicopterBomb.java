/*
 * Defines a pooled player bomb that uses the enemy bullet atlas and one CSV config shared by all
 * instances. updateBullet runs applyGravity and then adds velocity.y to the position, so this
 * class moves the bomb only along y. When the bomb dies, it hides itself and creates a small blast
 * at its impact bone. The blast appears only while the bomb still overlaps the map's bullet
 * removal rectangle. onDestroy returns the bomb to the static pool, which _deallocateStatic frees
 * along with the config.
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
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerHelicopterBomb extends Bullet {
    public static ConfigrationAttributes bulletConfig = null;
    public static ObjectPool bulletPool = null;
    /**
     * Public and static, so the config can be loaded before any instance exists. It reads the CSV
     * only when nothing is cached.
     */
    public static void loadConfig(){
        if (bulletConfig == null){
            bulletConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerHelicopterBomb.csv");
        }
    }
    public PlayerHelicopterBomb() {
        super(111, 1);
        // Loaded first so that setCommomConfigValues takes its common values from this CSV.
        loadConfig();
        setCommomConfigValues(bulletConfig);

        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton!=null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        // Uses a plain box collision with zero offsets, not one built from the skeleton.
        collision = new CollisionAABB(this,0,0);
    }

    @Override
    public void updateBullet() {
        // applyGravity runs before the position step, so whatever it does to velocity.y takes
        // effect in this same update.
        applyGravity();
        position.y += velocity.y;
    }

    @Override
    public void onDestroy() {
        // Returns the bomb to the shared pool for reuse.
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
     * Frees the config and each pooled bomb's resources, then empties every sub-list and the pool,
     * leaving both statics null.
     */
    public static void _deallocateStatic() {
        if (bulletConfig != null){
            bulletConfig.release();
        }
        bulletConfig = null;

        if (bulletPool != null) {
            Object[] poolss = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ArrayList pool = (ArrayList) poolss[i];
                for (int j = 0; j < pool.count(); j++) {
                    if (pool.get(j) != null)
                        ((PlayerHelicopterBomb) pool.get(j))._deallocateClass();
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
    public boolean deallocating= false;
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onBulletDie() {
        // Set before the overlap check, so the bomb is hidden even when no blast is created.
        hide = true;
        // The blast uses the world position of the bone found in the constructor, at scale 1, and
        // only inside bulletRemoveRect.
        if(Utility.overlapsRect(this, PolygonMap.bulletRemoveRect))
            VFX.createVFX(VFX.SMALL_BLAST,impactVFXBone.getWorldX(),impactVFXBone.getWorldY(),1,this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawingOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraDrawingOffset);
    }
}
