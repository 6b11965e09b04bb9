/*
 * Runs a pooled enemy missile that flies in a straight line from its spawn point to a SniperMarker
 * and explodes on arrival. spawn takes an instance from the static pool, calls setup to reset it
 * and aim it at the marker, then registers it with the map. Each updateBullet moves it along a
 * unit direction times movementSpeed until hasReachedTarget is true. It then snaps onto the marker
 * and dies: onBulletDie spawns an explosion scaled by the marker and flags the marker for removal,
 * and onDestroy returns the missile to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarkerMissile extends Bullet {
    /**
     * Re-entry guard for _deallocateClass: that method also deallocates the marker, and while this
     * is true a nested call returns at once.
     */
    public boolean deallocating =false;


    /**
     * Shared by all instances and set to null by both static lifecycle methods, so it must be
     * assigned before spawn or onDestroy run, since both dereference it.
     */
    public static ObjectPool pool;

    /**
     * Target read for aiming, arrival, snapping and explosion scale, so it must stay non-null for
     * the whole flight.
     */
    public SniperMarker marker;


    public
    SniperMarkerMissile()
    {
        super(612, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if(animation.skeleton!=null)
        {
            // The impact bone is looked up only when the skeleton loaded; otherwise impactVFXBone
            // keeps whatever value it had.
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);

    }

    private void spawnExplosion()
    {
        // Position here is already the marker's position, because updateBullet snaps onto it
        // before killBullet, so the blast is centred on the marker.
        explosionFrame.spawnWithScale(position, 0.3f,"enemyExplosion",damage,VFX.SMALL_BLAST, marker.explosionScale);
    }

    public static SniperMarkerMissile spawn(BulletData data,SniperMarker marker,float speed, float hp)
    {
        // The pool returns null when exhausted; spawn then reports it and returns null, so callers
        // must check the result.
        SniperMarkerMissile bullet = (SniperMarkerMissile) pool.obtain(SniperMarkerMissile.class);
        if(bullet==null)
        {
            showBulletPoolEmptyMsg("SniperMarkerMissile");
            return null;
        }
        bullet.setup(data,marker,speed,hp);

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }
    private void setupAnimation()
    {
        // Resetting to the setup pose first clears bone transforms left over from the instance's
        // previous use in the pool.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.SNIPER_MARKER_MISSILE, false, -1);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.advance();
    }
    /**
     * Deallocates every instance held in each of the pool's lists, clears the lists, frees the
     * pools and nulls the field; with no pool it only nulls the field.
     */
    public static void _deallocateStatic(){
        if(pool!=null){
            Object[] bullets = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bullet = (ArrayList) bullets[i];
                for(int j= 0; j < bullet.count(); j++)
                {
                    if(bullet.get(j)!=null)
                        ((SniperMarkerMissile)bullet.get(j))._deallocateClass();
                }
                bullet.clear();
            }
            pool.deallocatePools();
        }
        pool=null;
    }
    public static void _initStatic()
    {
        pool = null;
    }

    public void setup(BulletData data, SniperMarker marker,float speed, float hp)
    {
        // HP, speed and aim are set after the generic reset and data read. Stored HP doubles as
        // the maximum.
        initialize();
        readBulletData(data);
        setupAnimation();
        updateObjectBounds();
        currentHP = hp;
        maxHP = currentHP;
        movementSpeed = speed;
        aimAt(marker);
        // The missile does not collide with anything, so it can only end by reaching the marker in
        // updateBullet.
        collision.setLayerName("ignoreCollisions");
        this.marker = marker;
        hide = false;
        setRemove(false);
        postInitialize(data);
    }
    public boolean hasReachedTarget()
    {
        // Arrival means being within one step of the marker. With speed 10, a distance of 8 counts
        // as arrived, so the next step cannot carry the missile past without being detected.
        return (Utility.pointDistance(marker.position,position ) <= movementSpeed);
    }

    /**
     * Normalises the offset to the marker into velocity. Example: marker 30 right and 40 down-axis
     * away gives length 50 and velocity (0.6, 0.8). The two positions must differ, because a zero
     * length is used as the divisor.
     */
    public final void aimAt(SniperMarker marker) {
        Vector2 directionVector = new Vector2();
        directionVector.x = marker.position.x - position.x;
        directionVector.y = marker.position.y - position.y;
        velocity.x = directionVector.x / Vector2.length(directionVector);
        velocity.y = directionVector.y / Vector2.length(directionVector);
        // atan2 takes x first here, so the angle is measured from the y axis. Example: velocity
        // (1, 0) gives 90 degrees, and rotation becomes 180.
        float angle = (float) Math.atan2(velocity.x,  velocity.y);
        rotation = (float)Math.toDegrees(angle) + 90;
    }

    @Override
    public void checkForTerrain() {

    }

    @Override
    public void _deallocateClass() {
        if(deallocating){
            return;
        }
        deallocating = true;
        if(marker!=null){
            marker._deallocateClass();
        }
        marker = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }


    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {
        hide = true;
        spawnExplosion();
        // Removing the marker together with the missile ties the marker's lifetime to this
        // missile's detonation.
        marker.setRemove(true);

    }

    @Override
    public void updateBullet() {
       position.x = position.x + velocity.x * movementSpeed;
       position.y = position.y + velocity.y * movementSpeed;
       if(hasReachedTarget())
       {
           // Snapping puts the missile exactly on the marker, whatever remainder of the last step
           // was left.
           position.x = marker.position.x;
           position.y = marker.position.y;
           killBullet();
       }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton,cameraPosition);
    }

    @Override
    public void onDestroy() {
        // Pairs with pool.obtain in spawn, so the instance can be reused by a later spawn.
        pool.release(this);
    }



    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String stringName) {

    }


}
