/*
 * Pooled enemy projectile that moves in a straight line at the speed from its own config file,
 * drawn additively with an axis-aligned box built from the skeleton. spawn obtains an instance,
 * initialize resets it from BulletData, and it is added to the map's entity and collision lists.
 * Each update moves it, onCollision damages the player, and onDestroy returns it to the pool.
 * Dying hides it and may leave an in-air explosion, and the terrain check is switched off.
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
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ScorpioBossBullet extends Bullet {

    /**
     * Loaded once on first construction and shared by all instances; _deallocateStatic releases
     * and clears it.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool pool;


    /**
     * Guards _deallocateClass so a nested call during deallocation returns without running the
     * base cleanup twice.
     */
    public boolean isDeallocating = false;

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if(pool != null){
            // Frees every non-null bullet in each pool list, clears the lists, then frees the
            // pools and drops the reference, so spawn cannot be used again until pool is
            // reassigned.
            Object[] pools = pool.pools.values();
            ScorpioBossBullet e;
            for(int i=0;i<pool.pools.size();i++){
                ArrayList list = ((ArrayList)pools[i]);
                for(int j=0;j<list.count();j++){
                    e = (ScorpioBossBullet) list.get(j);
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

    public ScorpioBossBullet() {
        super(615, 2);
        loadConfig();

        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        if(animation.skeleton!=null){
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB( animation.skeleton.skeleton,this);
        isAdditiveAnim = true;
    }

    public static ScorpioBossBullet spawn(BulletData data) {
        // When the pool gives no instance, the shortage is reported and null is returned.
        ScorpioBossBullet bullet = (ScorpioBossBullet) pool.obtain(ScorpioBossBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("ScorpioBossBullet");
            return null;
        } else {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
    }

    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/ScorpioBossBullet.csv");
        }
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


    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);

        // Resetting to the setup pose first stops bone transforms from the previous pooled use
        // carrying into the new state.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(data.bulletState, false, -1);
        animation.advance();

        currentHP = maxHP = config.hp;

        // Speed is taken from config and ignores any speed in the data: a velocity of (1, 0) with
        // config speed 6 becomes (6, 0) per update.
        movementSpeed = config.speed;
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        updateObjectBounds();
        collision.setLayerName("enemyBulletNonDestroyable");
        hide = false;
        setRemove(false);
        postInitialize(data);
    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The explosion is made only when the bullet's bounds overlap PolygonMap.objectRemoveRect;
        // otherwise it just disappears.
        if (Utility.overlapsRect(this, PolygonMap.objectRemoveRect))
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, position, false, 1,this);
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
    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point cameraOffset) {
      // Debug overlay prints the current hit points as text.
      drawString(batch,""+currentHP,0,cameraOffset);;
    }
    public void updateBullet() {
        position.x += velocity.x;
        position.y += velocity.y;
    }
    @Override
    public boolean onCollision(GameObject gameObject) {
        // Only objects with ID 100 are handled, and the hurt test reads ViewGameplay.player rather
        // than the object passed in. Damage needs the player to be neither immune nor invulnerable
        // and to report canBeHurt. The method always returns false.
        if (gameObject.ID == 100) {
            Player player = ViewGameplay.player;
            if(!player.isImmune && !player.invulnerable && player.canBeHurt()){
                this.damageObject(gameObject);
            }
        }
        return false;
    }

    /**
     * Empty override, so no terrain test is made and the bullet is not stopped by ground.
     */
    @Override
    public void checkForTerrain() {

    }
}
