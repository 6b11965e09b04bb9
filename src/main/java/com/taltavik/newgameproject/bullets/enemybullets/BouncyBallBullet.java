/*
 * Drives a pooled ball projectile, fired by the player or by enemies, that falls under gravity and
 * bounces along the ground. `initialize` takes HP and speed from the data when they are nonzero,
 * otherwise from config, and chooses the collision layer by owner and destroyability. Each update
 * applies side collision, gravity and slope alignment before movement. On touching ground the ball
 * is given a new upward velocity and switches to its bounce speed; if blocked and able to step up,
 * it is killed. The pool and config are static and shared, and are torn down in
 * `_deallocateStatic`.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BouncyBallBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Set from `data.isPlayerBullet`; it picks the bounce height in `updateBullet`.
     */
    public boolean isPlayerBullet;
    /**
     * Fixed once per shot in `initialize` and applied as `movementSpeed` from the first bounce on.
     */
    public float bounceSpeed;
    public boolean isDeallocating =false;
    public BouncyBallBullet() {
        super(606, 2);
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if(animation.skeleton!=null){
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // The collision is built from the skeleton, which is dereferenced here without the null
        // check used for the bone lookup.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
    }

    public static BouncyBallBullet spawn (BulletData data){
        // Returns null with a pool-empty message when no instance is free.
        BouncyBallBullet bullet = (BouncyBallBullet) pool.obtain(BouncyBallBullet.class);
        if(bullet !=null) {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
        showBulletPoolEmptyMsg("BouncyBallBullet");
        return null;
    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {

    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.BOUNCY_BALL, false, -1);
        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // A data value of 0 means "use config": data hp 0 gives config.hp, while data hp 5 gives
        // 5.
        currentHP = data.hp == 0 ? config.hp :data.hp;
        maxHP = data.hp == 0 ? config.hp :data.hp ;
        movementSpeed = data.speed == 0 ? config.speed : data.speed;
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        // Cast truncates toward zero, so a horizontal velocity of -1.0 gives a facing of -1.
        facingDirection = (int) velocity.x;
        // Replaces the velocity object. The x part is scaled by 1.5 and y starts at -6, the same
        // sign the bounce uses.
        velocity = new Point(velocity.x *1.5f, -6);
        // Enemy balls get a random fraction of their speed: a roll of 7 with speed 4 gives 4 * 7 *
        // 0.1 = 2.8.
        bounceSpeed = data.isPlayerBullet ? movementSpeed : movementSpeed * PlatformService.randomIntRange(5,10)*0.1f;
        isPlayerBullet = data.isPlayerBullet;
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        hide = false;
        isDestroyable = config.isDestroyable;
        // Type 2 is the default and is changed to 1 only for player bullets, which also take the
        // player bullet layer.
        type = 2;
        if(data.isPlayerBullet){
            type = 1;
            collision.setLayerName("playerBullet");
        }
        else if(isDestroyable){
            collision.setLayerName("enemyBulletDestroyable");
        }
        else{
            collision.setLayerName("enemyBulletNonDestroyable");

        }
        postInitialize(data);


    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polygonSpriteBatch,animation.skeleton.skeleton,cameraPosition);
    }

    @Override
    public void updateBullet() {
        // Side collision, gravity and slope alignment all run before any movement in this update.
        GameObjectUtils.updateSideCollision(this);
        GameObjectUtils.applyGravity(gameObject);

        // Slope alignment runs only while falling faster than half the maximum: with a maximum of
        // 12, only above 6.
        if (velocity.y > maxVelocityY/2) {
            GameObjectUtils.alignToSlopeByCollision(gameObject, CollisionPoly.FLAG_IGNORE_ENEMY);
        }
        if (canMoveForward) {
            // bounce off the ground with a fresh upward velocity
            if(isOnGround) {
               // isPlayerBullet is copied from data.isPlayerBullet in initialize; bounce height
               // uses this field, while bounceSpeed uses data.isPlayerBullet.
               if(isPlayerBullet){
                   velocity.y = -maxVelocityY;
               }else{
                   // Enemy bounces vary in height: with a maximum of 12 the upward speed starts at
                   // 12 and reaches up to about 22.
                   velocity.y = -PlatformService.randomIntRange((int)maxVelocityY, (int)maxVelocityY+10);
               }
                // From the first bounce the horizontal speed switches from the initial speed to
                // `bounceSpeed`.
                movementSpeed = bounceSpeed;
                // Resets x to the plain facing direction, dropping the 1.5 factor from
                // `initialize`, so -1.5 becomes -1.
                velocity.x = facingDirection;
                // Moves up immediately so the ball leaves the ground within this same update.
                position.y += velocity.y;
                isOnGround = false;
            }
            // Horizontal step is movementSpeed times velocity.x, where velocity.x holds the
            // direction and a multiplier.
            position.x += movementSpeed * velocity.x;
            // The skeleton is mirrored while moving right.
            animation.skeleton.skeleton.setFlipX(velocity.x > 0);
        } else {
            // When forward movement is blocked, the ball is killed only if the step-up check
            // passes.
            if(GameObjectUtils.checkCanStepUp(this)){
                killBullet();
            }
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

    public static void _initStatic() {
        config = null;
        pool = null;

    }
    public static void loadConfig() {
        if (config != null)
            return;

        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBouncyBall.csv");

    }

    public static void _deallocateStatic() {
        // Releases the shared config, then deallocates each pooled ball before releasing the
        // pools.
        if (config != null) config.release();
        config = null;
        if(pool!=null) {
            Object[] bullets = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<BouncyBallBullet> arr = (ArrayList<BouncyBallBullet>) bullets[i];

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

    @Override
    public void onBulletDie() {
        hide = true;
        // The blast is created only when the ball overlaps the remove rectangle.
        if(Utility.overlapsRect(this, PolygonMap.objectRemoveRect)){
            VFX.createVFX(VFX.SMALL_BLAST,position.x,position.y, 1,this);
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
    public void onDestroy() {
        // Returns the instance to the shared pool for the next `spawn`.
        pool.release(this);
    }

}
