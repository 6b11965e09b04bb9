/*
 * Spawns a pair of pooled energy-ball bullets that swing along elliptical arcs around a shared
 * origin, one turning each way, and kill themselves after about half a turn. create obtains two
 * instances, initializes both from the same BulletData, sets their origins and negates the second
 * one's angular step, then returns only the first. updateBullet places each ball from origin,
 * radius, halfDistance and angle rather than from velocity, and the rect overrides keep both
 * bullets updating wherever they are. onDestroy returns each instance to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class MagneticBullets extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Releases the config, deallocates every non-null bullet in each pool list, clears the lists,
     * frees the pool and leaves both statics null.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            Object[] pools = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) pools[i];
                for (int j = 0; j < arrayList.count(); j++) {
                    if (arrayList.get(j) != null) {
                        ((MagneticBullets) arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    /**
     * Resets the static references without releasing what they held.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Centre of the arc, set by create; each instance owns its own Point, which _deallocateClass
     * disposes.
     */
    public Point origin;
    /**
     * Angle the swing starts from; updateBullet compares angle against it to measure how far the
     * ball has turned.
     */
    public float baseAngle;
    /**
     * Horizontal reach of the arc, seeded from data.radius and grown during the early part of the
     * swing.
     */
    public float radius;
    /**
     * Half the distance from spawn to target, used as the vertical reach of the arc and as the
     * offset from the spawn point to origin.
     */
    public float halfDistance;

    public MagneticBullets() {
        super(609, 2);
        ensureConfigLoaded();
        setCommomConfigValues(MagneticBullets.config);
        origin = new Point();

        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        if (animation.skeleton != null) {
            this.impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        isAdditiveAnim = true;

    }

    /**
     * If either instance is missing the pool ran short, and any instance already obtained is
     * released back before returning null.
     */
    public static MagneticBullets create(BulletData data) {
        MagneticBullets mainBullet = (MagneticBullets) pool.obtain(MagneticBullets.class);
        MagneticBullets subBullet = (MagneticBullets) pool.obtain(MagneticBullets.class);
        if (mainBullet == null || subBullet == null) {
            if (mainBullet != null) pool.release(mainBullet);
            if (subBullet != null) pool.release(subBullet);
            showBulletPoolEmptyMsg("MagneticBullets");
            return null;
        }
        mainBullet.initialize(data);
        subBullet.initialize(data);
        mainBullet.origin.x = data.positionX;
        // origin sits halfDistance along y from the spawn point, so at the starting angle of -90
        // (cos 0, sin -1) the ball is exactly at data.positionX, data.positionY.
        mainBullet.origin.y = data.positionY + mainBullet.halfDistance;
        subBullet.origin.x = data.positionX;
        subBullet.origin.y = data.positionY + mainBullet.halfDistance;
        // The negated step makes the second ball sweep the angle downward, so its path mirrors the
        // first one horizontally.
        subBullet.movementSpeed = -subBullet.movementSpeed;
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), mainBullet, null);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), subBullet, null);
        return mainBullet;
    }

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    public void onGroundCollision(Collision collision) {
    }

    public void onObstacleCollision(GameObject obstacle) {
    }

    public void onBulletDie() {
    }

    public void onCollisionFirstHit(GameObject other) {
    }

    public void onCollisionBullet(GameObject hittingObject) {
    }

    public void updateBullet() {
        // The angle advances by movementSpeed degrees on each update.
        angle += movementSpeed;
        position.x = origin.x + radius * Utility.cosDeg(angle);
        position.y = origin.y + halfDistance * Utility.sinDeg(angle);
        // Kills the ball once its swing passes the absolute value of movementSpeed + 180; e.g.
        // with a step of 4 the limit is 184, first passed after 47 updates at 188 degrees.
        if (Math.abs(angle - baseAngle) > Math.abs(movementSpeed + 180)) {
            killBullet();
        }
        // The radius grows by 6 per update while the swing is under 160 degrees; e.g. starting at
        // 0 with a step of 8, after 10 updates the swing is 80 and the radius 60.
        if (Math.abs(angle - baseAngle) < 160) {
            radius += 6;
        }


    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);
        Bitmap.drawPixelBetween(polygonSpriteBatch, origin, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws the current angle as text at the bullet's position.
        Bitmap.drawStringBetween(polygonSpriteBatch, angle + "", position, point);
    }

    public void animationEvent(int i, float f, String str) {
    }

    public void animationStateComplete(int i) {
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // origin is disposed and nulled before the base teardown runs.
        if (origin != null) origin.dispose();
        origin = null;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);

        animation.skeleton.skeleton.setToSetupPose();
        bulletImpactVFX = AdditiveVFX.IMPACT_21_1;
        animation.play(AdditiveVFX.ENERGY_BALL_11, false, -1);
        animation.advance();

        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        maxHP = currentHP = config.hp;
        movementSpeed = config.speed;
        // The velocity is rebuilt as a new Point scaled by the config speed.
        velocity = new Point(velocity.x * movementSpeed, velocity.y * movementSpeed);

        setRemove(false);
        damagedObject.clear();

        updateObjectBounds();

        // A new AABB collision is created on every initialize rather than once in the constructor.
        collision = new CollisionAABB(this, 0, 0);

        // A destroyableMode of 0 keeps the value isDestroyable already holds; 1 sets it and any
        // other value clears it.
        if (data.destroyableMode != 0) isDestroyable = data.destroyableMode == 1;

        if (isDestroyable) collision.setLayerName("enemyBulletDestroyable");
        else collision.setLayerName("enemyBulletNonDestroyable");
        hide = false;
        angle = -90;
        baseAngle = -90;
        radius = data.radius;
        // e.g. a spawn at (0, 0) with target (0, 200) gives halfDistance 100, so the arc spans 200
        // along y.
        halfDistance = Utility.distance(position.x, position.y, data.targetX, data.targetY) / 2;
        // The angular step comes from data.speed and replaces the config speed used for the
        // velocity above.
        movementSpeed = data.speed;
        postInitialize(data);
    }

    @Override
    public void checkForTerrain() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}
