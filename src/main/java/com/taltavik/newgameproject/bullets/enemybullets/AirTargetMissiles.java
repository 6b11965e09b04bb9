/*
 * Drives a pooled enemy missile that flies in a straight line and, once it falls below the camera
 * view, drops a sniper marker at a stored target. `spawn` takes an instance from the static pool,
 * `initialize` fixes the target and velocity, and `updateBullet` moves it each update. When it
 * leaves the view it clears its collision, flags itself for removal and creates a `SniperMarker`
 * at `targetPoint`. `onDestroy` returns it to the pool, and `_deallocateStatic` tears down every
 * pooled instance. `pool` must be assigned before `spawn` is called, because `_initStatic` leaves
 * it null.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class AirTargetMissiles extends Bullet {
    /**
     * Shared by all instances. `spawn` and `onDestroy` dereference it without a null check.
     */
    public static ObjectPool pool;
    /**
     * Allocated once in the constructor and overwritten on every `initialize`, so pooled reuse
     * keeps the same `Point`; `_deallocateClass` disposes and nulls it.
     */
    public Point targetPoint;
    /**
     * Re-entry guard so a nested `_deallocateClass` call during teardown returns at once.
     */
    public boolean isDeallocating =false;
    public AirTargetMissiles() {
        super(612,2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if(animation.skeleton!=null){
            // The impact bone is looked up only when the skeleton loaded; otherwise
            // `impactVFXBone` keeps its default.
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        targetPoint = new Point();
    }
    public static AirTargetMissiles spawn(BulletData data){
        // `obtain` can return null when the pool is exhausted. In that case a message is shown and
        // `spawn` returns null, so callers must handle a missing bullet.
        AirTargetMissiles bullet = (AirTargetMissiles) pool.obtain(AirTargetMissiles.class);
        if(bullet !=null) {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
        showBulletPoolEmptyMsg("AirTargetMissiles");
        return null;
    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {

    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        // Both coordinates must be nonzero to use the supplied target; a target of (0, 300) has x
        // equal to 0 and falls back to the player.
        if(data.targetX!=0 && data.targetY!=0){
            targetPoint.setXY(data.targetX,data.targetY);
        }
        else{
            // The player's position is copied once here, so the marker lands where the player
            // stood at spawn time, not where they are later.
            targetPoint.setXY(ViewGameplay.player.position.x,ViewGameplay.player.position.y);
        }
        setAnimationState();
        updateObjectBounds();
        movementSpeed = data.speed;
        // Scales the current velocity by the speed: a velocity of (0, -1) with speed 8 becomes (0,
        // -8).
        velocity.setXY(velocity.x*movementSpeed,velocity.y*movementSpeed);
        // A fresh collision box is made on each initialize, on a layer named "ignoreCollisions".
        collision = new CollisionAABB(this,0,0);
        collision.setLayerName("ignoreCollisions");
        hide = false;
        setRemove(false);
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polygonSpriteBatch,animation.skeleton.skeleton,cameraPosition);
    }

    @Override
    public void updateBullet() {
        // Constant per-update step with no gravity or steering.
        position.x +=velocity.x;
        position.y +=velocity.y;
        // once past the view edge the missile is gone and a marker appears at the target
        if(position.y < CameraController.getViewY()){
            // Collision is dropped and the bullet hidden before the marker is created, so the
            // missile stops taking part in collisions once it is off view.
            collision = null;
            hide = true;
            setRemove(true);
            spawnSniperMarker();
        }
    }

    @Override
    public void onCollisionFirstHit(GameObject otherGameObject) {

    }

    public final void spawnSniperMarker() {
        // The marker is built directly from map info rather than taken from a pool.
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.name = "SniperMarkerSingle";
        // Depth is one more than the player's `drawOrder`; rotation is zero and scale is 1.
        entityMapInfo.position = new float[]{targetPoint.x,targetPoint.y,ViewGameplay.player.drawOrder+1f};
        entityMapInfo.rotation = new float[]{0,0,0};
        entityMapInfo.scale = new float[]{1,1,0};
        entityMapInfo.tintColor =new float[]{1,1,1,1};
        entityMapInfo.attributes =new DictionaryKeyValue<>();
        SniperMarker sniperMarker = new SniperMarker(2,entityMapInfo);
        // Activated before being added, so it is live from its first update.
        sniperMarker.active = true;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),sniperMarker,sniperMarker.entityMapInfo.name, sniperMarker.entityMapInfo.attributes);


    }
    /**
     * Clears the static pool reference; something must assign it again before any `spawn`.
     */
    public static void _initStatic() {
        pool = null;

    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;
        isDeallocating =true;

        if(targetPoint!=null){
            targetPoint.dispose();
        }
        targetPoint =null;
        super._deallocateClass();

        isDeallocating =false;

    }


    public static void _deallocateStatic() {
        if(pool!=null) {
            // Walks every list held by the pool, deallocates each non-null bullet and clears the
            // list, then releases the pools themselves.
            Object[] bullets = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<AirTargetMissiles> arr = (ArrayList<AirTargetMissiles>) bullets[i];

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

    /**
     * Resets the skeleton to setup pose, starts the missile animation and applies the object's
     * scale to the root bone. `advance` then applies the pose before the first draw.
     */
    public final void setAnimationState(){
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.AIR_TARGET_MISSILE,true,-1 );
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.advance();
    }

    @Override
    public void onBulletDie() {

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
        // Hands the instance back to the shared pool for reuse by `spawn`.
        pool.release(this);
    }
}
