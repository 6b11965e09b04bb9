/*
 * Pooled bullet that falls under gravity, snaps to the ground, travels sideways and reverses
 * whenever terrain blocks either side, and dies after a set number of reversals. spawn obtains an
 * instance and initialize resets it from BulletData, falling back to the shared config. The bullet
 * is then added to the map's entity and collision lists. Each update runs gravity, ground
 * snapping, horizontal movement and the bounce check in that order, and onDestroy returns it to
 * the pool. The same class serves as a player or an enemy bullet, which decides its type and
 * collision layer.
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
import com.taltavik.platform.SpineSkeleton;

public class SideCollidingBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Number of horizontal reversals since initialize; reset to 0 on each spawn.
     */
    public int bounceCount;
    public int maxBounces = 4;
    /**
     * When true, horizontal movement is skipped while airborne, so the bullet drops straight down
     * until it lands.
     */
    public boolean moveOnlyWhenGrounded;
    public boolean isDeallocating = false;
 
    public static void _initStatic() {
        config = null;
        pool = null;
    }
 
    /**
     * Releases the shared config, deallocates each non-null pooled bullet list by list, then frees
     * the pools. pool stays null until reassigned, and spawn depends on it.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if(pool != null){
            Object[] pools = pool.pools.values();
            SideCollidingBullet e;
            for(int i=0;i<pool.pools.size();i++){
                ArrayList list = ((ArrayList)pools[i]);
                for(int j=0;j<list.count();j++){
                    e = (SideCollidingBullet) list.get(j);
                    if(e == null)
                        continue;
                    e._deallocateClass();
                }
                list.clear();
            }

            pool.deallocatePools();
        }
        pool = null;

    }

    public SideCollidingBullet() {
        super(606, 2);
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
         if(animation.skeleton!=null){
             impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
         }

        collision = new CollisionSpineAABB( animation.skeleton.skeleton,this);
        // Both names are assigned once here and used by updateBullet to switch the attachment with
        // ground contact.
        moveAnimation = "jet2";
        shadowSlot = "shadow";
    }

    public static SideCollidingBullet spawn(BulletData data) {
        SideCollidingBullet bullet = (SideCollidingBullet) pool.obtain(SideCollidingBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("SideCollidingBullet");
            return null;
        } else {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
    }

    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SideCollidingBullet.csv");
        }
    }

    public boolean isBlockedLeft() {
        // Probes one point half the collision width left of centre at the current y; terrain
        // flagged ignoreBullets does not count as a wall.
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(position.x - (collision.getWidth() / 2), position.y);

        return (poly != null && !poly.ignoreBullets);

    }
    public boolean isBlockedRight() {
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(position.x + (collision.getWidth() / 2), position.y);

        return (poly != null && !poly.ignoreBullets);

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Empty override; ground contact is handled by snapToGround in updateBullet instead.
     */
    @Override
    public void checkForTerrain() {

    }

    public final String moveAnimation;
    public final String shadowSlot;
    public void initialize(BulletData data) {
        initialize();
        readBulletData( data);

        // A state of 0 in the data falls back to the default bullet state.
        if (data.bulletState == 0) {
            animation.play(Constants.BulletState.DEFAULT, false, -1);
        } else {
            animation.play(data.bulletState, false, -1);
        }

        animation.skeleton.skeleton.setToSetupPose();
        animation.skeleton.skeleton.getRootBone().setScale( getScaleX(), getScaleY());
        // Flipped when data.velocityX is positive, unflipped for zero or negative.
        animation.skeleton.skeleton.setFlipX(data.velocityX > 0);
        animation.advance();

        maxHP = currentHP = config.hp;
        movementSpeed = config.speed;

        // A gravity of zero or less in the data means the config value is used.
        gravity = data.gravity > 0 ? data.gravity : config.gravity;

        // maxBounces falls back to the default limit of 4 when the data gives none.
        maxBounces = data.maxBounces > 0 ? data.maxBounces : 4;
        bounceCount = 0;

        moveOnlyWhenGrounded = data.moveOnlyOnGround;
        maxVelocityY = config.maxDownwardVelocity;

        velocity.x *= movementSpeed;
        // Vertical speed always starts at -3, whatever the data holds, and gravity changes it from
        // there.
        velocity.y = -3;

        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        hide = false;

        isDestroyable = config.isDestroyable;

        // Type 2 by default. A player bullet becomes type 1 on the player layer, while an enemy
        // bullet picks the destroyable or non-destroyable layer from config.isDestroyable.
        type = 2;

        if (data.isPlayerBullet) {
            type = 1;
            collision.setLayerName("playerBullet");
        } else {
            if (isDestroyable)
                collision.setLayerName("enemyBulletDestroyable");
            else
                collision.setLayerName("enemyBulletNonDestroyable");
        }

        postInitialize(data);
    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The small blast is made only when bulletImpactVFX is 0 and the bullet overlaps
        // PolygonMap.objectRemoveRect.
        if (bulletImpactVFX == 0) {
            if (Utility.overlapsRect(this, PolygonMap.objectRemoveRect))
                VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1,this);
        }
    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {
    }

    public void onCollisionBullet(GameObject obj) {

    }

    public void onDestroy() {
        pool.release(this);
    }


    public void paintBullet(PolygonSpriteBatch batch, Point cameraOffset) {
        SpineSkeleton.drawAt(batch, animation.skeleton.skeleton, cameraOffset);
    }

    public void updateBullet() {
        // Gravity runs before ground snapping, and both run before isOnGround is read below.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.snapToGround(this);
        // Passes the shadow attachment name while grounded and null while airborne.
        animation.skeleton.skeleton.setAttachment(moveAnimation,isOnGround?shadowSlot:null);
        if (!moveOnlyWhenGrounded || isOnGround ) {
            // velocity.x was already scaled by movementSpeed in initialize, so speed 3 with
            // direction 1 moves 3 per update.
            position.x += velocity.x;
        }
        // The wall test runs even when movement was skipped, and it checks both sides together.
        // With maxBounces 4, the fourth reversal sets bounceCount to 4 and kills the bullet in
        // that same update.
        if (isBlockedLeft() || isBlockedRight()) {
            velocity.x *= -1;
            bounceCount++;
        }
        if (bounceCount >= maxBounces) {
            killBullet();
        }
    }
}
