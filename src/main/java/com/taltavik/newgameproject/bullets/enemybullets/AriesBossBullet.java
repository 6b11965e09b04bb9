/*
 * Drives a boss projectile that flies straight for a time and then homes in on the player,
 * damaging the player on contact. Each `spawn` builds a new instance rather than drawing from a
 * pool. The static `config` is loaded lazily on first construction and supplies the
 * straight-flight time, steering value, speed and HP. Every update, the bullet is killed if its
 * owner's HP is at or below zero, then it either advances along its rotation while counting time,
 * or steers toward the player. Terrain and remove checks are overridden with empty bodies, so the
 * base versions do not run for this bullet.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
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
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class AriesBossBullet extends Bullet {
    /**
     * Shared by all instances: loaded once by `loadConfig` and released in `_deallocateStatic`.
     */
    public static ConfigrationAttributes config;
    /**
     * Starts at 0 because `spawn` always creates a fresh instance, and grows by 16 for each update
     * of straight flight.
     */
    public int elapsedTime;
    public float cooldown;
    /**
     * Holds `config.angularVelocity` and is passed as the steering amount to `steerTowardsPoint`.
     */
    public float range;
    public boolean isDeallocating =false;
    public AriesBossBullet() {
        super(613, 2);
        // Config must be loaded before `setCommomConfigValues` reads it.
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if(animation.skeleton!=null){
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // The collision box is created once here; `initialize` only sets its layer.
        collision = new CollisionAABB(this,0,0);
    }
    public static AriesBossBullet spawn(BulletData data) {
        // No pool is used, so there is no empty-pool path and `spawn` never returns null.
        AriesBossBullet bullet =new AriesBossBullet();
        bullet.initialize(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;

    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {

    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        // `updateBullet` reads `owner.currentHP` every update, so `data.owner` must be non-null.
        owner = data.owner;
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.ARIES_BOSS_BULLET,false, -1);
        // Uses a fixed root scale of 1.5 instead of the object's own scale.
        animation.skeleton.skeleton.getRootBone().setScale(1.5f);
        animation.advance();
        // With 16 added per straight-flight update, a cooldown of 480 gives 30 updates of straight
        // flight before homing can start.
        cooldown = config.initialMoveStraightTime;
        range = config.angularVelocity;
        movementSpeed = config.speed;
        currentHP = config.hp;
        maxHP = config.hp;
        updateObjectBounds();
        collision.setLayerName("enemyBulletNonDestroyable");
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polygonSpriteBatch,animation.skeleton.skeleton,cameraPosition);
    }
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // Debug overlay prints the current HP as text.
        drawString(polygonSpriteBatch,"" + currentHP,0,cameraPosition);
    }

    @Override
    public void updateBullet() {
        // Even after `killBullet`, this update still runs the movement below.
        if(owner.currentHP<=0){
            killBullet();
        }
        moveOrTrackPlayer();
    }

    // flies straight along its rotation until the cooldown has passed and the player can be targeted, then homes in
    public final void moveOrTrackPlayer() {
        // Homing happens only when the player is neither immune, invulnerable nor state-busy and
        // the counter has reached the cooldown. Once the counter passes the cooldown it never
        // drops back, so later straight flight happens only while one of the player conditions
        // holds.
        if( ViewGameplay.player.isImmune || ViewGameplay.player.invulnerable || (ViewGameplay.player.isStateBusy() || elapsedTime < cooldown)){
            // The direction is the negated cosine and the sine of the rotation, so a rotation of 0
            // gives (-1, 0).
            velocity.x =-Utility.cosDeg(rotation);
            velocity.y =Utility.sinDeg(rotation);
            BulletUtils.moveInDirection(this);
            elapsedTime+=16;
        }else{
            // While homing, `elapsedTime` does not advance.
            BulletUtils.steerTowardsPoint(this, ViewGameplay.player.rotatorPoint,range);
        }
    }

    @Override
    public void onCollisionFirstHit(GameObject otherGameObject) {

    }
    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;
        isDeallocating =true;

        super._deallocateClass();

        isDeallocating =false;

    }


/**
 * Idempotent: returns early once the config is loaded, so every constructor can call it.
 */
public static void loadConfig() {
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/AriesBossBullet.csv");

    }
    public static void _initStatic() {
        config=null;


    }

    public static void _deallocateStatic() {
        if(config!=null){
            config.release();
        }
        config=null;

    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The explosion effect is created only when the bullet overlaps the map's remove
        // rectangle.
        if(Utility.overlapsRect(this, PolygonMap.objectRemoveRect)){
            VFX.createVFX(VFX.IN_AIR_EXPLOSION,position.x,position.y,1,this);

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
    public boolean onCollision(GameObject otherGameObject) {
        switch (otherGameObject.ID) {
            // Only ID 100 is handled, and damage is applied only when the player is not immune or
            // invulnerable and `canBeHurt` agrees. Every case returns false.
            case 100:
                if(!ViewGameplay.player.isImmune && !ViewGameplay.player.invulnerable && ViewGameplay.player.canBeHurt())
                    damageObject(otherGameObject);
                break;
        }
        return false;
    }

    @Override
    public void checkForTerrain() {

    }

    @Override
    public void checkForRemove() {

    }

}
