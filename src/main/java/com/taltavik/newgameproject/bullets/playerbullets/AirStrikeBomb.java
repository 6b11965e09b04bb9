/*
 * Runs a pooled player bomb that falls under gravity, ignores terrain for a short arming delay,
 * and damages each enemy at most once across all bombs. The first constructed instance loads a CSV
 * into the static config, and every spawn reads its HP, speed, gravity and fall cap from it. spawn
 * takes an instance from the pool, calls initialize to reset it and restart the arm timer, then
 * adds it to the map's entity and object lists. onCollision records hit enemies in
 * AirStrikePlane's shared map. onBulletDie explodes inside the remove rectangle and flags removal,
 * and onDestroy returns the bomb to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AirStrikeBomb extends Bullet {
    public boolean deallocating =false;


    public static ObjectPool pool;
    /**
     * Loaded once by loadConfig and shared by every instance until _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    /**
     * Arming delay of 0.22; while it runs, terrain checks are skipped so the bomb is not stopped
     * right after release.
     */
    public Timer armTimer;

    public AirStrikeBomb() {
        super(115, 1);
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null) impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("playerBullet");
        armTimer = new Timer(0.22f);
        gunType = 312;

    }

    public static AirStrikeBomb spawn(BulletData data) {
        AirStrikeBomb bullet = (AirStrikeBomb) pool.obtain(AirStrikeBomb.class);
        // The pool returns null when it is exhausted, so spawn returns null and callers must check
        // it.
        if (bullet == null) {
            showBulletPoolEmptyMsg("AirStrikeBomb");
            return null;
        }
        bullet.initialize(data);
        // The bomb is added directly to both map lists after initialize, so it is first updated
        // fully set up.
        PolygonMap.getInstance().allEntities.add(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AirStrikeBomb.csv");
        }

    }

    /**
     * Releases the shared config and then deallocates every pooled instance. Both fields end up
     * null whether or not they were set.
     */
    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;

        if (pool != null) {
            Object[] bullets = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bullet = (ArrayList) bullets[i];
                for (int j = 0; j < bullet.count(); j++) {
                    if (bullet.get(j) != null) ((AirStrikeBomb) bullet.get(j))._deallocateClass();
                }
                bullet.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        if(deallocating){
            return;
        }
        deallocating = true;
        if (armTimer != null) armTimer.dispose();
        armTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);

        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.AIR_STRIKE_BOMB, true, -1);
        animation.skeleton.skeleton.getRootBone().setScale(data.scaleX, data.scaleY);

        // Both HP values come from config in one chained assignment.
        maxHP = currentHP = config.hp;
        movementSpeed = config.speed;
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        setRemove(false);
        // Clearing damagedObject keeps hits recorded in the instance's previous pooled use from
        // carrying over.
        damagedObject.clear();
        updateObjectBounds();
        collision.updateBounds();
        collision.setLayerName("playerBullet");

        // Restarting with the full delay before play means each spawn arms from zero.
        armTimer.restart(0.22f);
        armTimer.play();
        postInitialize(data);

    }

    @Override
    public void checkForRemove() {
        // The base removal check runs only once y is more than 300 past the view bottom. With a
        // view bottom of 1000, that means only above y 1300.
        if (position.y > CameraController.getViewBottom() + 300) super.checkForRemove();
    }

    @Override
    public void checkForTerrain() {
        //if is arming
        if (armTimer.isRunning()) {
            // The arm timer is advanced only here, so arming time passes as checkForTerrain is
            // called. Once it fires, it is stopped and later calls fall through to the base
            // terrain check.
            if (armTimer.update()) armTimer.stop();
            return;
        }
        super.checkForTerrain();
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
    public boolean onCollision(GameObject gameObject) {
        // The hit registry is a static map on AirStrikePlane keyed by UID, so an enemy already hit
        // by any bomb is skipped while its UID stays in the map. The result is false either way.
        if (AirStrikePlane.hitEnemies.get(gameObject.getUID()) == null) {
            AirStrikePlane.hitEnemies.put(gameObject.getUID(), gameObject);
            damageObject(gameObject);
        }
        return false;
    }


    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {
        // The ground explosion appears only when the bomb overlaps the bullet remove rectangle,
        // but removal is flagged in both cases.
        if (Utility.overlapsRect(this, PolygonMap.bulletRemoveRect)) {
            VFX.createVFX(VFX.GROUND_EXPLOSION, position, false, 1, this);
        }

        setRemove(true);
    }

    @Override
    public void updateBullet() {
        // Only y changes. Gravity updates velocity.y, which is then scaled by movementSpeed.
        applyGravity();
        position.y += velocity.y * movementSpeed;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPosition) {

        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }


    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String stringName) {

    }
}
