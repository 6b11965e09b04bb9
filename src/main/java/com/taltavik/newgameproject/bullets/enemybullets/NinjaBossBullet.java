/*
 * Fires a boss projectile that flies straight at a CrossHair and bursts there. spawn builds a
 * fresh instance each call, and initFromData reads the bullet data and config. aimAt then turns
 * the offset to the crosshair into a unit direction and a rotation. Each updateBullet moves one
 * movementSpeed step along that direction. Once hasReachedTarget sees the crosshair within one
 * step, the bullet snaps onto it and is killed, and onBulletDie hides it and spawns an explosion
 * at the crosshair carrying the bullet's damage. The CSV config is loaded once into a static field
 * and shared by all instances until _deallocateStatic releases it.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.semibosses.ninjarobo.CrossHair;
import com.taltavik.platform.SpineSkeleton;

public class NinjaBossBullet extends Bullet{

    /**
     * Target set per spawn; its position is read on every update and again when the explosion is
     * placed, so it must stay non-null until the bullet dies.
     */
    public CrossHair crossHair;
    /**
     * Shared by all instances; loaded lazily by loadConfig and supplies hp, speed and
     * isDestroyable.
     */
    public static ConfigrationAttributes config;


    public NinjaBossBullet() {
        super(611, 2);
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * Not pooled: each call allocates a new bullet, initialises it against the given crosshair and
     * registers it with the map's entity and collision lists.
     */
    public static NinjaBossBullet spawn(BulletData data, CrossHair crossHair) {
        NinjaBossBullet bullet = new NinjaBossBullet();
        bullet.initFromData(data, crossHair);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void loadConfig() {
        // The guard keeps every constructor call after the first from parsing the CSV again.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/NinjaBossBullet.csv");
    }

    public void initFromData(BulletData data, CrossHair crossHair) {
        initialize();
        readBulletData(data);
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.NINJA_BOSS_BULLET,false, -1);

        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(this.getScaleY());

        this.maxHP = this.currentHP = config.hp;
        this.movementSpeed = config.speed;
        // aimAt below replaces velocity with a unit vector, so this scaling does not carry into
        // movement; speed is applied per step in updateBullet instead.
        velocity.setXY(velocity.x * movementSpeed, velocity.y * movementSpeed);
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        isDestroyable = config.isDestroyable;
        if (isDestroyable) {
            collision.setLayerName("enemyBulletDestroyable");
        } else {
            collision.setLayerName("enemyBulletNonDestroyable");
        }
        hide = false;

        this.crossHair = crossHair;
        aimAt(crossHair);
        // Replaces the layer chosen just above, so the bullet flies on the ignoreCollisions layer;
        // its damage value is passed to the explosion in spawnExplosion.
        collision.setLayerName("ignoreCollisions");

        postInitialize(data);
    }

    /**
     * Returns true for any bounds, so the bullet keeps being updated toward the crosshair wherever
     * it is.
     */
    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        return true;
    }

    @Override
    public void checkForTerrain() {

    }

    @Override
    public void onObstacleCollision(GameObject obs) {

    }

    @Override
    public void onGroundCollision(Collision other) {

    }

    @Override
    public void onCollisionBullet(GameObject bullet) {

    }

    /**
     * True when the crosshair is within one movement step. Example: with speed 10 and a crosshair
     * 25 away, the distance is 15 after one update and 5 after the second; 5 is at most 10, so the
     * bullet lands on the second update.
     */
    public boolean hasReachedTarget() {
        if (Utility.pointDistance(crossHair.position, position) <= movementSpeed) {
            return true;
        }
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obs) {

    }

    /**
     * Normalises the offset to the crosshair into velocity, so velocity has length 1. The
     * crosshair must not sit on the bullet's own position, because the offset length is the
     * divisor. Rotation is atan2(x, y) plus 90: velocity (1, 0) gives 90 + 90 = 180 degrees, and
     * velocity (0, 1) gives 0 + 90 = 90.
     */
    public final void aimAt(CrossHair crossHair) {
        Vector2 vector2 = new Vector2();

        vector2.x = crossHair.position.x - this.position.x;
        vector2.y = crossHair.position.y - this.position.y;

        this.velocity.x = vector2.x / Vector2.length(vector2);
        this.velocity.y = vector2.y / Vector2.length(vector2);

        rotation = (float) Math.toDegrees(Math.atan2(velocity.x, velocity.y)) + 90 ;
    }

    @Override
    public void updateBullet() {

        position.x += velocity.x * movementSpeed;
        position.y += velocity.y * movementSpeed;

        if (hasReachedTarget()) {
            // Snap onto the crosshair so the bullet never overshoots it before being killed.
            position.x = crossHair.position.x;
            position.y = crossHair.position.y;

            killBullet();
        }

    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.drawAt(ps, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void onBulletDie() {
        hide = true;
        spawnExplosion();
    }


    private void spawnExplosion() {
        explosionFrame.spawnWithScale(crossHair.position,0.3f,"enemyExplosion",damage, VFX.SMALL_BLAST,2.5f);
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag stops re-entry while the base class tears down; the crosshair
        // reference is dropped first.
        if (deallocating) return;
        deallocating = true;
        crossHair = null;
        super._deallocateClass();
        deallocating = false;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        // Only clears the reference; _deallocateStatic is the path that releases the config.
        config = null;
    }

    public boolean deallocating = false;
}
