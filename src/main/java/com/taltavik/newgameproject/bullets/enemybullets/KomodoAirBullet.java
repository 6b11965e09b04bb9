/*
 * KomodoAirBullet is a pooled enemy projectile that rises until it passes above the top of the
 * view. It is then parked at a new random x, turned to 90 degrees, and held for waitTime before it
 * falls at half its movement speed. Its settings come from a CSV loaded once, while each
 * construction parses the waitTime attribute again. The static alternateSide flag is flipped on
 * every pickSpawnX call, so successive drops, across all instances, alternate between two bands of
 * the view. spawn resets an instance from BulletData and registers it with the map, and onDestroy
 * returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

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
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class KomodoAirBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * The wait before falling, parsed from the config's waitTime attribute; it arms waitTimer at
     * construction and again on each initialize.
     */
    public float waitTime;
    public boolean deallocating = false;
    /**
     * Shared by every instance; _initStatic resets it to false, so the first pickSpawnX call uses
     * the 40 to 70 percent band.
     */
    public static boolean alternateSide;

    public Timer waitTimer;

    public KomodoAirBullet() {
        super(616, 2);
        loadConfig();

        setCommomConfigValues(config);

        // waitTime has already been set by loadConfig above, so the timer starts from the config
        // value.
        waitTimer = new Timer(waitTime);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
    }

    public static KomodoAirBullet spawn(BulletData data) {
        KomodoAirBullet bullet = (KomodoAirBullet) pool.obtain(KomodoAirBullet.class);
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("KomodoAirBullet");
            return null;
        }
        bullet.initialize(data);

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }



    public static void _initStatic() {
        config = null;
        pool = null;
        alternateSide = false;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {

            Object[] array = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.count(); j++) {
                    if (list.get(j) != null) {
                        ((KomodoAirBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    /**
     * This is an instance method so it can set waitTime; a missing or non-numeric waitTime
     * attribute makes parseFloat throw and the construction fail.
     */
    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoAirBullet.csv");
        }
        waitTime = Float.parseFloat((String) config.attributes.get("waitTime"));
    }

    // Alternates between two horizontal bands of the camera view on each call.
    public final float pickSpawnX() {
        // With a view at x 1000 and width 800, a false flag picks between 1320 and 1560, and the
        // next call picks between 1040 and 1320.
        boolean side = alternateSide;
        alternateSide = !alternateSide;
        if (!side) {
            return PlatformService.randomIntRange((int) (CameraController.getViewX() + CameraController.getViewWidth() * 0.4f), (int) (CameraController.getViewX() + CameraController.getViewWidth() * 0.7f));
        } else {
            return PlatformService.randomIntRange((int) (CameraController.getViewX() + CameraController.getViewWidth() * 0.05f), (int) (CameraController.getViewX() + CameraController.getViewWidth() * 0.4f));
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;

        deallocating = true;
        if (waitTimer != null) {
            waitTimer.dispose();
        }
        waitTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateBullet() {
        // Once above the top of the view, stop, move to a new x and wait before falling back down.
        if (position.y < PolygonMap.paintRect.top - animation.getHeight() * 0.75) {
            // Subtracting the vertical velocity steps the bullet back by one update's movement
            // before the velocity is zeroed.
            position.y -= velocity.y;
            // Zeroing both components keeps the bullet still while the timer runs, since the
            // position updates below add zero.
            velocity.y = 0;
            velocity.x = 0;
            position.x = pickSpawnX();
            rotation = 90;
            waitTimer.play();
        }

        // update reports true once the wait has elapsed; the bullet then falls at half
        // movementSpeed (speed 8 gives 4 per update), and stopping the timer keeps it from firing
        // again.
        if (waitTimer.update()) {
            velocity.y = (movementSpeed / 2);
            waitTimer.stop();
        }
        position.x += velocity.x;
        position.y += velocity.y;
    }

    @Override
    public void onBulletDie() {
        // The blast only shows inside the remove rectangle, but the bullet is hidden either way.
        if (Utility.overlapsRect(this, PolygonMap.objectRemoveRect))
            VFX.createVFX(VFX.SMALL_BLAST, position, false, 1, this);
        hide = true;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.KOMODO_AIR, false, -1);

        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        maxHP = currentHP = config.hp;


        // The velocity set before this point is multiplied by the config speed, so a direction of
        // (0, -1) with speed 6 becomes (0, -6).
        movementSpeed = config.speed;
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        // Re-armed on every reuse so a pooled bullet does not inherit the previous life's wait.
        waitTimer.restart(waitTime);

        setRemove(false);
        hide = false;
        damagedObject.clear();
        // Bounds are recomputed after the reset so collision starts from the new position.
        updateObjectBounds();
        // Enemy layer that cannot be destroyed, regardless of any player flag in the data.
        collision.setLayerName("enemyBulletNonDestroyable");
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void onGroundCollision(Collision mostSignificantCollision) {
    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {
    }

    @Override
    public void animationEvent(int eventId, float floatValue, String stringValue) {

    }

    @Override
    public void animationStateComplete(int stateId) {

    }
}
