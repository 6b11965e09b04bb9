/*
 * Runs a pooled player bullet that flies straight for a configured time and then homes on a target
 * entity. initialize resets each reused instance and restarts the straight-flight timer.
 * updateBullet then moves the bullet straight while that timer runs, and afterwards steers it
 * toward target at turnRate or, without a live targetable target, sends it along its rotation.
 * delayedUpdate swaps a dead target for the nearest one in range, GUI instances also end when a
 * fixed life timer elapses, and onDestroy returns the instance to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HomingBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Steering rate passed to BulletUtils.steerTowards, taken from config.angularVelocity on each
     * initialize.
     */
    public float turnRate;
    /**
     * initialize and delayedUpdate put InvalidEntity here instead of null, so updateBullet can
     * read its fields without a null check.
     */
    public Entity target;
    /**
     * UIDs excluded from the nearest-target search; it holds only the most recent dead target.
     */
    public ArrayList ignoreList = new ArrayList();
    /**
     * Length of the straight flight before homing starts, from config.initialMoveStraightTime.
     */
    public Timer homingTimer;
    /**
     * Two-second life span, started only for GUI entities.
     */
    public Timer lifeTimer = new Timer(2.0f);

    /**
     * Builds the skeleton, the impact bone and the timers once per pooled instance; config is
     * loaded first because setCommomConfigValues and the homing timer read it.
     */
    public HomingBullet() {
        super(108, 1);
        loadConfig();
        setCommomConfigValues(config);

        collision = new CollisionAABB(this);
        ignoreList = new ArrayList();
        target = InvalidEntity.getInstance();

        gunType = 12;
        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);

        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        homingTimer = new Timer(config.initialMoveStraightTime);
    }

    //Creates a homing bullet
    public static HomingBullet spawn(BulletData data) {
        // Returns null after a message when the pool is exhausted; the map lists get the bullet
        // only after it is reset.
        HomingBullet b = (HomingBullet) pool.obtain(HomingBullet.class);
        if (b == null) {
            showBulletPoolEmptyMsg("HomingBullet");
            return null;
        }
        b.initialize(data);
        PolygonMap.getInstance().allEntities.add(b);
        PolygonMap.getInstance().gameObjects.add(b);
        return b;
    }

    /**
     * Loaded once and shared by all instances until _deallocateStatic releases it.
     */
    private void loadConfig() {
        if(config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv");
    }

    /**
     * Releases config and deallocates every pooled instance list by list before dropping the pool;
     * spawn cannot work again until pool is reassigned.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;

        if (pool != null) {
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList items = (ArrayList) objects[i];
                for (int j = 0; j < items.count(); j++) {
                    if(items.get(j) != null){
                        ((HomingBullet) items.get(j))._deallocateClass();
                    }
                }
                items.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Re-entry guard: a nested _deallocateClass call on this instance during teardown returns at
     * once.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating = true;
        if (target != null)
            target._deallocateClass();
        target = null;
        if (homingTimer != null)
            homingTimer.dispose();
        homingTimer = null;
        if (ignoreList != null)
            ignoreList.clear();
        ignoreList = null;

		super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {
    }

    @Override
    public void animationStateComplete(int trackIface) {

    }

    @Override
    public void checkForTerrain() {
        // Looks one velocity step ahead for death colliders, adding the ignore-enemy-bullets flag
        // for type 2. Polygons marked ignoreBullets are passed over and forceChaserHammer ones
        // kill the bullet.
        float rx = position.x + (velocity.x);
        float ry = position.y + (velocity.y);

        int flags = CollisionPoly.FLAG_DEATH_COLLIDER;
        if (type == 2)
            flags |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;

        final CollisionPoly polygon = PolygonMap.getInstance().getPolygonAtMasked(rx, ry, flags);
        if (polygon != null) {
            if (polygon.ignoreBullets)
                return;
            if (polygon.forceChaserHammer) {
                killBullet();

            }
        }
    }

    @Override
    public void delayedUpdate() {
        //Enemy died
        if (target.currentHP <= 0) {
            // Retargets once the target's HP is gone: only the dead target's UID is excluded, the
            // search covers 2000 units around position, and InvalidEntity replaces a null result.
            ignoreList.clear();
            ignoreList.add(target.UID);
            target = PolygonMap.getInstance().findNearestTarget(position, 2000, ignoreList);
            if (target == null)
                target = InvalidEntity.getInstance();
        }
    }

    /**
     * Resets a pooled instance: HP equals damage, the straight-flight timer restarts, and target
     * goes back to InvalidEntity so no target from the previous flight carries over.
     */
    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        int id = isCritical ? data.criticalAnimState : data.bulletState;
        animation.play(id, true, -1);
        animation.advance();
        currentHP = maxHP = damage;
        this.movementSpeed= config.speed;
        turnRate = config.angularVelocity;
        homingTimer.play();
        target = InvalidEntity.getInstance();
        setRemove(false);
        damagedObject.clear();

        this.updateObjectBounds();
        hide = false;
        // Collision is rebuilt on each use and always placed on the playerBullet layer.
        collision = new CollisionAABB(this, -30, -30);
        collision.setLayerName("playerBullet");

        postInitialize(data);
        owner=data.owner;
    }

    @Override
    public void onBulletDie() {
        //play explosion particle
        if (Utility.overlapsRect(this, PolygonMap.bulletRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST,impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
        }
    }

    @Override
    public void onCollisionBullet(GameObject collidingObject) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void onGroundCollision(Collision collisionResult) {

    }

    @Override
    public void onObstacleCollision(GameObject baseObject1) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polySpriteBatch, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point cameraPosition) {
        // Debug view: a white line from the bullet to its target, plus the current rotation as
        // text.
        if(target != null)
            Bitmap.drawLine(polySpriteBatch, target.position.x - cameraPosition.x, target.position.y - cameraPosition.y, this.position.x - cameraPosition.x, this.position.y - cameraPosition.y, 1, 255, 255, 255, 255);

        Bitmap.drawStringBetween(polySpriteBatch, rotation + "", this.position, cameraPosition);

    }

    @Override
    public void postInitialize(BulletData data) {
        super.postInitialize(data);

        // Only GUI entities start the two-second life timer.
        if(!isGUIEntity)
            return;

        lifeTimer.play();
    }

    @Override
    public void updateBullet() {

        // GUI bullets are killed when their life timer elapses, and the timer is then stopped.
        if (isGUIEntity && lifeTimer.update()) {
            killBullet();
            lifeTimer.stop();
        }

        // Once homingTimer reports completion it is stopped, which ends straight flight for this
        // use.
        if (homingTimer.update()) {
            homingTimer.stop();
        }

        if (homingTimer.isRunning()) {
            BulletUtils.moveInDirection(this);
        } else {
            // Without a live, targetable target the bullet moves along its rotation, with the x
            // part negated.
            if (target.currentHP <= 0 || target.targetable == false) {
                velocity.x = -Utility.cosDeg(rotation); //Approx upward
                velocity.y = Utility.sinDeg(rotation); //Approx upward
                BulletUtils.moveInDirection(this);
            } else {
                BulletUtils.steerTowards(this, target, turnRate);
            }
        }
    }
}
