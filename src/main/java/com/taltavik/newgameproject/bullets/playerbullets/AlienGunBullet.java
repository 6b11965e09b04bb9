/*
 * A player bullet that flies in a straight line through shared bullet movement and draws its Spine
 * skeleton; its hit, ground and obstacle callbacks do nothing. Every instance reads one lazily
 * loaded static config, and onDestroy hands the instance back to the static pool.
 * _deallocateStatic releases the config, tears down every instance held in the pool, then frees
 * the pools, while _initStatic only drops both references without releasing anything.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AlienGunBullet extends Bullet {

    //Static
    public static ConfigrationAttributes config = null;
    /**
     * Shared by all instances; it is never created here, so it must be assigned before any
     * instance reaches onDestroy.
     */
    public static ObjectPool pool = null;

    /**
     * Re-entry guard so a deallocation that loops back into this object returns at once instead of
     * running twice.
     */
    public boolean deallocating = false;


    /**
     * Order matters: each pooled instance is deallocated and its list cleared before the pool
     * frees its own storage; null entries are skipped, and when pool is null only the config is
     * released.
     */
    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            Object[] pools = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<AlienGunBullet> arrayList = (ArrayList<AlienGunBullet>) pools[i];
                for (int j = 0; j < arrayList.count(); j++) {
                    if (arrayList.get(j) != null)
                        arrayList.get(j)._deallocateClass();
                }
                arrayList.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }


    /**
     * Only resets the references, so a config still loaded at this point is dropped without being
     * released.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Loads the config before anything else, then builds the skeleton from the player bullet
     * cache, takes the "bloodBone" bone as the impact effect point and sizes collision from the
     * skeleton's bounds.
     */
    public AlienGunBullet(){
        super(118, 1);
        loadConfig();
        this.animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null)
            this.impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        this.gunType = 16;
    }
    
    /**
     * Only the first instance built reads the CSV; later instances reuse the same static object.
     */
    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AlienGunBullet.csv");
        }
    }


    public void onBulletDie(){
    }

    public void updateBullet(){
        BulletUtils.moveInDirection(this);
    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset){
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);
    }

    public void onCollisionBullet(GameObject otherGameObject){
    }

    public void onGroundCollision(Collision collision){
    }

    public void onObstacleCollision(GameObject tile){
    }

    /**
     * Returns this instance to the pool for reuse instead of discarding it.
     */
    public void onDestroy(){
        pool.release(this);
    }

    public void onCollisionFirstHit(GameObject otherGameObject){
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;

    }
}
